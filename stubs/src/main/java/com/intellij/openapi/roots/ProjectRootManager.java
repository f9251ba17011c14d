// Stand-in for the IntelliJ Platform's ProjectRootManager: the project's roots, file index and SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProjectRootManager extends SimpleModificationTracker {
    public static @NotNull ProjectRootManager getInstance(@NotNull Project project) {
        return project.getService(ProjectRootManager.class);
    }

    public abstract @NotNull ProjectFileIndex getFileIndex();

    public abstract @Nullable Sdk getProjectSdk();

    public abstract void setProjectSdk(@Nullable Sdk sdk);

    public abstract VirtualFile @NotNull [] getContentRoots();

    public abstract VirtualFile @NotNull [] getContentSourceRoots();
}
