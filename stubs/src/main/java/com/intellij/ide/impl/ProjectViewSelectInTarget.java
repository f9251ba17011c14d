// Stand-in for the IntelliJ Platform's ProjectViewSelectInTarget: selects a file's element in a project view.
package com.intellij.ide.impl;

import com.intellij.ide.SelectInContext;
import com.intellij.ide.SelectInTarget;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class ProjectViewSelectInTarget implements SelectInTarget {
    protected final Project myProject;

    protected ProjectViewSelectInTarget(@NotNull Project project) {
        myProject = project;
    }

    @Override
    public boolean canSelect(SelectInContext context) {
        // Any valid file is accepted in this stub; the IntelliJ Platform's target also checks that
        // the file's PSI belongs to the view's project.
        return context != null && context.getVirtualFile().isValid();
    }

    @Override
    public void selectIn(SelectInContext context, boolean requestFocus) {
        ProjectView.getInstance(myProject).select(context.getSelectorInFile(), context.getVirtualFile(), requestFocus);
    }
}
