// Stand-in for the InspectionGadgets BaseInspectionVisitor: a Java visitor that reports problems to its holder.
package com.siyeh.ig;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

public abstract class BaseInspectionVisitor extends JavaElementVisitor {
    private BaseInspection inspection;
    private ProblemsHolder holder;

    final void setInspection(BaseInspection inspection) {
        this.inspection = inspection;
    }

    final void setProblemsHolder(ProblemsHolder holder) {
        this.holder = holder;
    }

    protected final void registerError(PsiElement location, Object... infos) {
        // No quick fixes are ever attached here, while the InspectionGadgets visitor asks its
        // inspection for fixes to register with the problem.
        holder.registerProblem(location, inspection.buildErrorString(infos), LocalQuickFix.EMPTY_ARRAY);
    }

    protected final void registerMethodError(PsiMethod method, Object... infos) {
        PsiElement name = method.getNameIdentifier();
        registerError(name != null ? name : method, infos);
    }
}
