// Stand-in for the IntelliJ Platform's ClassTreeNode: a class in the project view, its members below when shown.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClassTreeNode extends BasePsiNode<PsiClass> {
    public ClassTreeNode(Project project, @NotNull PsiClass value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    @Override
    protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
        List<AbstractTreeNode<?>> children = new ArrayList<>();
        PsiClass parent = getValue();
        if (parent == null || getSettings() == null || !getSettings().isShowMembers()) return children;
        for (PsiClass inner : parent.getInnerClasses()) children.add(new ClassTreeNode(myProject, inner, getSettings()));
        for (PsiMethod method : parent.getMethods()) children.add(new PsiMethodNode(myProject, method, getSettings()));
        for (PsiField field : parent.getFields()) children.add(new PsiFieldNode(myProject, field, getSettings()));
        return children;
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        PsiClass value = getValue();
        if (value != null) data.setPresentableText(value.getName());
    }

    public boolean isTopLevel() {
        return getValue() != null && getValue().getContainingClass() == null;
    }

    public @NotNull PsiClass getPsiClass() {
        return getValue();
    }

    @Override
    public boolean isAlwaysLeaf() {
        return getSettings() == null || !getSettings().isShowMembers();
    }
}
