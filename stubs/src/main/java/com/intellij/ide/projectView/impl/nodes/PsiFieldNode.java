// Stand-in for the IntelliJ Platform's PsiFieldNode: a field in the project view.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiField;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;

public class PsiFieldNode extends BasePsiNode<PsiField> {
    public PsiFieldNode(Project project, @NotNull PsiField value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    @Override
    protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
        return new ArrayList<>();
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        PsiField field = getValue();
        data.setPresentableText(field.getName() + ": " + field.getType().getPresentableText());
    }

    @Override
    public boolean isAlwaysLeaf() {
        return true;
    }
}
