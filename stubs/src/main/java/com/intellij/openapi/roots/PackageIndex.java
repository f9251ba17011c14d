// Stand-in for the IntelliJ Platform's PackageIndex: the folders of a package in the source roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class PackageIndex {
    private final Project project;

    public PackageIndex(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull PackageIndex getInstance(@NotNull Project project) {
        return project.getService(PackageIndex.class);
    }

    static @NotNull List<VirtualFile> dirs(@NotNull Module module, @NotNull String packageName) {
        List<VirtualFile> result = new ArrayList<>();
        String relative = packageName.replace('.', '/');
        for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) {
            VirtualFile dir = relative.isEmpty() ? root : root.findFileByRelativePath(relative);
            if (dir != null && dir.isDirectory()) result.add(dir);
        }
        return result;
    }

    public @NotNull Query<VirtualFile> getDirsByPackageName(@NotNull String packageName, @NotNull GlobalSearchScope scope) {
        return (Processor<? super VirtualFile> consumer) -> {
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                for (VirtualFile dir : dirs(module, packageName)) {
                    if (scope.contains(dir) && !consumer.process(dir)) return false;
                }
            }
            return true;
        };
    }

    /**
     * This stub ignores includeLibrarySources, so library source folders are never returned,
     * unlike the IntelliJ Platform, which adds them when the flag is true.
     */
    public VirtualFile @NotNull [] getDirectoriesByPackageName(@NotNull String packageName, boolean includeLibrarySources) {
        return getDirsByPackageName(packageName, GlobalSearchScope.allScope(project)).findAll().toArray(VirtualFile.EMPTY_ARRAY);
    }
}
