// Stand-in for the IntelliJ Platform's AbstractBaseUastLocalInspectionTool: checks each class, method and field as UAST.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UField;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UastContextKt;

public abstract class AbstractBaseUastLocalInspectionTool extends LocalInspectionTool {
    private final Class<? extends UElement>[] uElementTypesHint;

    @SuppressWarnings("unchecked")
    protected AbstractBaseUastLocalInspectionTool() {
        this(UMethod.class, UClass.class, UField.class);
    }

    /** Only elements of these kinds are checked. */
    @SafeVarargs
    protected AbstractBaseUastLocalInspectionTool(Class<? extends UElement>... uElementTypesHint) {
        this.uElementTypesHint = uElementTypesHint;
    }

    public ProblemDescriptor[] checkMethod(UMethod method, InspectionManager manager, boolean isOnTheFly) {
        return null;
    }

    public ProblemDescriptor[] checkClass(UClass aClass, InspectionManager manager, boolean isOnTheFly) {
        return null;
    }

    public ProblemDescriptor[] checkField(UField field, InspectionManager manager, boolean isOnTheFly) {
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
                UElement uElement = UastContextKt.toUElement(element);
                if (uElement == null || uElement.getSourcePsi() != element) return;
                boolean wanted = false;
                for (Class<? extends UElement> type : uElementTypesHint) wanted |= type.isInstance(uElement);
                if (!wanted) return;
                ProblemDescriptor[] problems = null;
                if (uElement instanceof UMethod) problems = checkMethod((UMethod) uElement, holder.getManager(), isOnTheFly);
                else if (uElement instanceof UClass) problems = checkClass((UClass) uElement, holder.getManager(), isOnTheFly);
                else if (uElement instanceof UField) problems = checkField((UField) uElement, holder.getManager(), isOnTheFly);
                if (problems != null) {
                    for (ProblemDescriptor problem : problems) holder.registerProblem(problem);
                }
            }
        };
    }
}
