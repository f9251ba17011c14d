// Stand-in for the IntelliJ Platform's ProjectUtil: a project's and a module's folder, a project's modules.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectUtil {
    private ProjectUtil() {
    }

    /** The project's folder, or the folder of its first module with one. */
    public static @Nullable VirtualFile guessProjectDir(@NotNull Project project) {
        if (project.isDefault()) return null;
        String basePath = project.getBasePath();
        VirtualFile dir = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
        if (dir != null) return dir;
        for (Module module : getModules(project)) {
            VirtualFile moduleDir = guessModuleDir(module);
            if (moduleDir != null) return moduleDir;
        }
        return null;
    }

    /** The module's first content root. */
    public static @Nullable VirtualFile guessModuleDir(@NotNull Module module) {
        VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
        return roots.length == 0 ? null : roots[0];
    }

    public static Module @NotNull [] getModules(@NotNull Project project) {
        return ModuleManager.getInstance(project).getModules();
    }

    public static @NotNull ModuleRootManager getRootManager(@NotNull Module module) {
        return ModuleRootManager.getInstance(module);
    }
}
