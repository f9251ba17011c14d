// Stand-in for the IntelliJ Platform's module manager: a project opened from a folder has one module, the folder.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModuleManagerImpl extends ModuleManager {
    private final Project project;
    private List<Module> modules;

    public ModuleManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    private synchronized List<Module> modules() {
        if (modules == null) {
            modules = new ArrayList<>();
            String basePath = project.getBasePath();
            if (basePath != null && !project.isDisposed()) {
                ModuleImpl module = new ModuleImpl(project.getName(), project, Path.of(basePath));
                Disposer.register(project, module);
                modules.add(module);
            }
        }
        return modules;
    }

    @Override
    public Module @NotNull [] getModules() {
        return modules().toArray(Module.EMPTY_ARRAY);
    }

    @Override
    public Module @NotNull [] getSortedModules() {
        return getModules();
    }

    @Override
    public @Nullable Module findModuleByName(@NotNull String name) {
        for (Module module : modules()) {
            if (module.getName().equals(name)) return module;
        }
        return null;
    }
}
