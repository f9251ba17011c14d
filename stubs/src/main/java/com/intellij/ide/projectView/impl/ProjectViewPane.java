// Stand-in for the IntelliJ Platform's ProjectViewPane: the project's folders and files as a pane.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.impl.ProjectViewSelectInTarget;
import com.intellij.ide.util.treeView.AbstractTreeStructureBase;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;

public class ProjectViewPane extends AbstractProjectViewPane {
    public static final String ID = "ProjectPane";

    public ProjectViewPane(@NotNull Project project) {
        super(project);
    }

    @Override
    public @NotNull String getTitle() {
        return "Project";
    }

    @Override
    public @NotNull String getId() {
        return ID;
    }

    /**
     * This stub has no icon, while the platform's pane shows the project tab icon.
     */
    @Override
    public @Nullable Icon getIcon() {
        return null;
    }

    @Override
    public int getWeight() {
        return 0;
    }

    @Override
    public @NotNull SelectInTarget createSelectInTarget() {
        return new ProjectViewSelectInTarget(myProject) {
        };
    }

    @Override
    protected @NotNull AbstractTreeStructureBase createStructure() {
        return new ProjectTreeStructure(myProject, ID);
    }

    @Override
    protected @NotNull ProjectViewTree createTree(@NotNull DefaultTreeModel treeModel) {
        return new ProjectViewTree(treeModel);
    }
}
