// Stand-in for the IntelliJ Platform's module: a named content root of a project with its own services.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public class ModuleImpl extends ComponentManagerImpl implements Module {
    private final String name;
    private final Project project;
    private final Path contentRoot;

    public ModuleImpl(@NotNull String name, @NotNull Project project, @NotNull Path contentRoot) {
        super((ComponentManagerImpl) project);
        this.name = name;
        this.project = project;
        this.contentRoot = contentRoot;
        registerService("com.intellij.openapi.roots.ModuleRootManager", "com.intellij.openapi.roots.impl.ModuleRootManagerImpl");
    }

    /** The folder the module was made for. */
    public @NotNull Path getContentRoot() {
        return contentRoot;
    }

    @Override
    protected Service.Level getServiceLevel() {
        return null;
    }

    @Override
    protected @NotNull ClassLoader getServiceClassLoader() {
        return project.getClass().getClassLoader();
    }

    @Override
    protected @NotNull String getStateStoreKey() {
        return "MODULE:" + contentRoot;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public @NotNull Path getModuleNioFile() {
        return contentRoot.resolve(name + ".iml");
    }

    @Override
    public @NotNull String getModuleFilePath() {
        return getModuleNioFile().toString().replace('\\', '/');
    }

    @Override
    public String toString() {
        return "Module: '" + name + "'";
    }
}
