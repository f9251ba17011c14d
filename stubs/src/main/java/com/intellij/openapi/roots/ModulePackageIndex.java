// Stand-in for the IntelliJ Platform's ModulePackageIndex: the folders of a package in a module's source roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;

public class ModulePackageIndex {
    private final Module module;

    public ModulePackageIndex(@NotNull Module module) {
        this.module = module;
    }

    public static @NotNull ModulePackageIndex getInstance(@NotNull Module module) {
        return module.getService(ModulePackageIndex.class);
    }

    public @NotNull Query<VirtualFile> getDirsByPackageName(@NotNull String packageName, @NotNull GlobalSearchScope scope) {
        return (Processor<? super VirtualFile> consumer) -> {
            for (VirtualFile dir : PackageIndex.dirs(module, packageName)) {
                if (scope.contains(dir) && !consumer.process(dir)) return false;
            }
            return true;
        };
    }
}
