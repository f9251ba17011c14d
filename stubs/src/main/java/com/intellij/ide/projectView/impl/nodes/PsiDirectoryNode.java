// Stand-in for the IntelliJ Platform's PsiDirectoryNode: a folder in the project view, its files and folders below.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiDirectoryNode extends BasePsiNode<PsiDirectory> {
    public PsiDirectoryNode(Project project, @NotNull PsiDirectory value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    @Override
    protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
        PsiDirectory directory = getValue();
        List<AbstractTreeNode<?>> children = new ArrayList<>();
        // Lists every subfolder and then every file without filtering, whereas the platform's node
        // gets them from the project view's directory helper.
        for (PsiDirectory sub : directory.getSubdirectories()) children.add(new PsiDirectoryNode(myProject, sub, getSettings()));
        for (PsiFile file : directory.getFiles()) children.add(new PsiFileNode(myProject, file, getSettings()));
        return children;
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        data.setPresentableText(getValue().getName());
    }
}
