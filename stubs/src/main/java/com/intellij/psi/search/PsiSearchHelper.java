// Stand-in for the IntelliJ Platform's PsiSearchHelper.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PsiSearchHelper {
    private final Project project;

    public PsiSearchHelper(Project project) {
        this.project = project;
    }

    public static PsiSearchHelper getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, PsiSearchHelper.class, PsiSearchHelper::new);
    }

    public SearchScope getUseScope(PsiElement element) {
        return element.getUseScope();
    }
}
