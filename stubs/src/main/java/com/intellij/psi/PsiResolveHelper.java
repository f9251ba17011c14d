// Stand-in for the IntelliJ Platform's PsiResolveHelper: access checks of members.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiUtil;

public class PsiResolveHelper {
    private final Project project;

    public PsiResolveHelper(Project project) {
        this.project = project;
    }

    public static PsiResolveHelper getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, PsiResolveHelper.class, PsiResolveHelper::new);
    }

    public boolean isAccessible(PsiMember member, PsiElement place, PsiClass accessObjectClass) {
        return PsiUtil.isAccessible(member, place, accessObjectClass);
    }

    public PsiClass resolveReferencedClass(String referenceText, PsiElement context) {
        return com.intellij.psi.impl.source.tree.java.JavaResolveUtil.resolveClass(referenceText, context);
    }
}
