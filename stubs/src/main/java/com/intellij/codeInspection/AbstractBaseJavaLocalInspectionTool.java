// Stand-in for the IntelliJ Platform's AbstractBaseJavaLocalInspectionTool: checks each Java class, method and field.
package com.intellij.codeInspection;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;

public abstract class AbstractBaseJavaLocalInspectionTool extends LocalInspectionTool {
    public ProblemDescriptor[] checkMethod(PsiMethod method, InspectionManager manager, boolean isOnTheFly) {
        return null;
    }

    public ProblemDescriptor[] checkClass(PsiClass aClass, InspectionManager manager, boolean isOnTheFly) {
        return null;
    }

    public ProblemDescriptor[] checkField(PsiField field, InspectionManager manager, boolean isOnTheFly) {
        return null;
    }

    @Override
    public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
        PsiElementVisitor fileVisitor = super.buildVisitor(holder, isOnTheFly);
        return new PsiElementVisitor() {
            @Override
            public void visitFile(com.intellij.psi.PsiFile file) {
                fileVisitor.visitFile(file);
            }

            @Override
            public void visitElement(PsiElement element) {
                ProblemDescriptor[] problems = null;
                if (element instanceof PsiMethod) problems = checkMethod((PsiMethod) element, holder.getManager(), isOnTheFly);
                else if (element instanceof PsiClass) problems = checkClass((PsiClass) element, holder.getManager(), isOnTheFly);
                else if (element instanceof PsiField) problems = checkField((PsiField) element, holder.getManager(), isOnTheFly);
                if (problems != null) {
                    for (ProblemDescriptor problem : problems) holder.registerProblem(problem);
                }
            }
        };
    }
}
