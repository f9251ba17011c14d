// Stand-in for the IntelliJ Platform's PsiMethodNode: a method in the project view.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringJoiner;

public class PsiMethodNode extends BasePsiNode<PsiMethod> {
    public PsiMethodNode(Project project, @NotNull PsiMethod value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    @Override
    protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
        return new ArrayList<>();
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        PsiMethod method = getValue();
        StringJoiner parameters = new StringJoiner(", ", "(", ")");
        for (PsiParameter parameter : method.getParameterList().getParameters()) {
            parameters.add(parameter.getType().getPresentableText());
        }
        data.setPresentableText(method.getName() + parameters);
    }

    @Override
    public boolean isAlwaysLeaf() {
        return true;
    }
}
