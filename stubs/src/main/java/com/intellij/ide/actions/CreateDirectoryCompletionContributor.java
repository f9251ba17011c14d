// Stand-in for the IntelliJ Platform's CreateDirectoryCompletionContributor: folders a "new directory" prompt offers.
package com.intellij.ide.actions;

import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.Collection;

public interface CreateDirectoryCompletionContributor {
    @NotNull String getDescription();

    @NotNull Collection<Variant> getVariants(@NotNull PsiDirectory directory);

    final class Variant {
        private final String path;
        private final JpsModuleSourceRootType<?> rootType;

        public Variant(@NotNull String path, @Nullable JpsModuleSourceRootType<?> rootType) {
            this.path = path;
            this.rootType = rootType;
        }

        public @NotNull String getPath() {
            return path;
        }

        public @Nullable JpsModuleSourceRootType<?> getRootType() {
            return rootType;
        }
    }
}
