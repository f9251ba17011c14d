// Stand-in for the IntelliJ Platform's ProjectView: the project's view panes, by id.
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.projectView.impl.ProjectViewImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProjectView {
    public static @NotNull ProjectView getInstance(@NotNull Project project) {
        return project.getService(ProjectViewImpl.class);
    }

    public abstract void select(@Nullable Object element, @Nullable VirtualFile file, boolean requestFocus);

    public abstract void refresh();

    public abstract @Nullable String getCurrentViewId();

    public abstract @Nullable AbstractProjectViewPane getCurrentProjectViewPane();

    public abstract @Nullable AbstractProjectViewPane getProjectViewPaneById(@NotNull String id);

    public abstract void addProjectPane(@NotNull AbstractProjectViewPane pane);

    public abstract void removeProjectPane(@NotNull AbstractProjectViewPane pane);

    public abstract void changeView(@NotNull String viewId);
}
