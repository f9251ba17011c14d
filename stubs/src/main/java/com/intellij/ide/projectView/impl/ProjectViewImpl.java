// Stand-in for the IntelliJ Platform's project view: the example host has no project tree window, so selecting
// and refreshing find nothing to act on.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class ProjectViewImpl extends ProjectView {
    private final Project project;

    public ProjectViewImpl(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public void select(@Nullable Object element, @Nullable VirtualFile file, boolean requestFocus) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public @Nullable String getCurrentViewId() {
        return null;
    }
}
