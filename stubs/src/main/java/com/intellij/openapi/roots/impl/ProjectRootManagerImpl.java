// Stand-in for the IntelliJ Platform's project root manager: the roots of the project's modules, an SDK once one is set.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Changing the SDK here only stores it and bumps the count; the real manager requires a write
 * action and also fires a roots-changed event for the SDK change.
 */
public class ProjectRootManagerImpl extends ProjectRootManager {
    private final Project project;
    private final ProjectFileIndex fileIndex;
    private volatile Sdk projectSdk;

    public ProjectRootManagerImpl(@NotNull Project project) {
        this.project = project;
        this.fileIndex = new ProjectFileIndexImpl(project);
    }

    /** Asks the modules for their libraries first, so that a build file changed since their import counts. */
    @Override
    public long getModificationCount() {
        if (!project.isDisposed()) {
            for (Module module : ModuleManager.getInstance(project).getModules()) ModuleRootManager.getInstance(module).getOrderEntries();
        }
        return super.getModificationCount();
    }

    @Override
    public @NotNull ProjectFileIndex getFileIndex() {
        return fileIndex;
    }

    @Override
    public @Nullable Sdk getProjectSdk() {
        return projectSdk;
    }

    @Override
    public void setProjectSdk(@Nullable Sdk sdk) {
        projectSdk = sdk;
        incModificationCount();
    }

    @Override
    public VirtualFile @NotNull [] getContentRoots() {
        List<VirtualFile> result = new ArrayList<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            Collections.addAll(result, ModuleRootManager.getInstance(module).getContentRoots());
        }
        return result.toArray(VirtualFile.EMPTY_ARRAY);
    }

    @Override
    public VirtualFile @NotNull [] getContentSourceRoots() {
        List<VirtualFile> result = new ArrayList<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            Collections.addAll(result, ModuleRootManager.getInstance(module).getSourceRoots());
        }
        return result.toArray(VirtualFile.EMPTY_ARRAY);
    }
}
