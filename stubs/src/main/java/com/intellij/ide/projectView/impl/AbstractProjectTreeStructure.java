// Stand-in for the IntelliJ Platform's AbstractProjectTreeStructure: a project tree with a root node and view
// settings.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractProjectTreeStructure extends ProjectAbstractTreeStructureBase implements ViewSettings {
    private final AbstractTreeNode<?> root;

    protected AbstractProjectTreeStructure(@NotNull Project project) {
        super(project);
        root = createRoot(project, this);
    }

    protected abstract AbstractTreeNode<?> createRoot(@NotNull Project project, @NotNull ViewSettings settings);

    @Override
    public final @NotNull Object getRootElement() {
        return root;
    }

    /**
     * Commits nothing, unlike the platform's structure, which first commits the project's pending
     * document changes to PSI.
     */
    @Override
    public final void commit() {
    }

    @Override
    public final boolean hasSomethingToCommit() {
        return false;
    }
}
