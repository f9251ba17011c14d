// Stand-in for the IntelliJ Platform's FileBasedIndex: queries of the registered file indexes.
package com.intellij.util.indexing;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class FileBasedIndex {
    public static @NotNull FileBasedIndex getInstance() {
        return ApplicationManager.getApplication().getService(FileBasedIndex.class);
    }

    public abstract <K, V> @NotNull Map<K, V> getFileData(@NotNull ID<K, V> id, @NotNull VirtualFile file, @NotNull Project project);

    public abstract <K, V> @NotNull Collection<VirtualFile> getContainingFiles(@NotNull ID<K, V> indexId, @NotNull K dataKey,
                                                                               @NotNull GlobalSearchScope filter);

    public abstract <K, V> @NotNull List<V> getValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @NotNull GlobalSearchScope filter);

    public abstract <K> @NotNull Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull Project project);

    public abstract void requestRebuild(@NotNull ID<?, ?> indexId);

    public abstract void requestReindex(@NotNull VirtualFile file);

    @FunctionalInterface
    public interface InputFilter {
        boolean acceptInput(@NotNull VirtualFile file);
    }

    public interface FileTypeSpecificInputFilter extends InputFilter {
    }

    public interface ProjectSpecificInputFilter extends InputFilter {
        boolean acceptInput(@NotNull VirtualFile file, @Nullable Project project);

        @Override
        default boolean acceptInput(@NotNull VirtualFile file) {
            return acceptInput(file, null);
        }
    }
}
