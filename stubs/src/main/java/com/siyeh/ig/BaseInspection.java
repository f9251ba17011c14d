// Stand-in for the InspectionGadgets BaseInspection: a Java inspection given as a visitor and an error message.
package com.siyeh.ig;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

public abstract class BaseInspection extends LocalInspectionTool {
    public abstract BaseInspectionVisitor buildVisitor();

    protected abstract String buildErrorString(Object... infos);

    @Override
    public final PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
        BaseInspectionVisitor visitor = buildVisitor();
        visitor.setInspection(this);
        visitor.setProblemsHolder(holder);
        return visitor;
    }
}
