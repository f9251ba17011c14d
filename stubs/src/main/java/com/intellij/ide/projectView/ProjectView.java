// Stand-in for the IntelliJ Platform's ProjectView: the project tool window's tree (the stand-in shows none: there is
// nothing to select or refresh).
package com.intellij.ide.projectView;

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
}
