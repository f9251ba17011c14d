// Stand-in for the IntelliJ Platform's ProjectTreeStructure: the project tree of one named view.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ProjectTreeStructure extends AbstractProjectTreeStructure {
    private final String id;

    public ProjectTreeStructure(@NotNull Project project, @NotNull String id) {
        super(project);
        this.id = id;
    }

    public @NotNull String getId() {
        return id;
    }

    /**
     * Roots the tree at the base folder and throws when there is none, whereas the platform's root
     * is a project node.
     */
    @Override
    protected com.intellij.ide.util.treeView.AbstractTreeNode<?> createRoot(@NotNull Project project,
                                                                            @NotNull com.intellij.ide.projectView.ViewSettings settings) {
        com.intellij.openapi.vfs.VirtualFile base = project.getBaseDir();
        com.intellij.psi.PsiDirectory dir = base == null ? null : com.intellij.psi.PsiManager.getInstance(project).findDirectory(base);
        if (dir == null) throw new IllegalStateException("No project folder for " + project);
        return new com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode(project, dir, settings);
    }
}
