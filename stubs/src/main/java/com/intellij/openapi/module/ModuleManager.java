// Stand-in for the IntelliJ Platform's ModuleManager: the modules of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModuleManager {
    public static @NotNull ModuleManager getInstance(@NotNull Project project) {
        return project.getService(ModuleManager.class);
    }

    public abstract Module @NotNull [] getModules();

    public abstract Module @NotNull [] getSortedModules();

    public abstract @Nullable Module findModuleByName(@NotNull String name);
}
