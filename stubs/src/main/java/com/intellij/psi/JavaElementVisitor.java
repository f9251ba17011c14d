// Stand-in for the IntelliJ Platform's JavaElementVisitor: a visit method per Java PSI kind.
package com.intellij.psi;

public abstract class JavaElementVisitor extends PsiElementVisitor {
    public void visitJavaFile(PsiJavaFile file) {
        visitFile(file);
    }

    public void visitClass(PsiClass aClass) {
        visitElement(aClass);
    }

    public void visitMethod(PsiMethod method) {
        visitElement(method);
    }

    /**
     * Goes straight to visitElement here; the platform routes a field through visitVariable.
     */
    public void visitField(PsiField field) {
        visitElement(field);
    }

    public void visitAnnotation(PsiAnnotation annotation) {
        visitElement(annotation);
    }

    /**
     * The platform routes this through visitCallExpression, and literals through visitExpression,
     * not straight to visitElement.
     */
    public void visitMethodCallExpression(PsiMethodCallExpression expression) {
        visitElement(expression);
    }

    public void visitReferenceExpression(PsiReferenceExpression expression) {
        visitElement(expression);
    }

    public void visitLiteralExpression(PsiLiteralExpression expression) {
        visitElement(expression);
    }

    /** Calls the visit method of the element's kind. */
    public void visitJavaElement(PsiElement element) {
        if (element instanceof PsiClass) visitClass((PsiClass) element);
        else if (element instanceof PsiMethod) visitMethod((PsiMethod) element);
        else if (element instanceof PsiField) visitField((PsiField) element);
        else if (element instanceof PsiAnnotation) visitAnnotation((PsiAnnotation) element);
        else if (element instanceof PsiMethodCallExpression) visitMethodCallExpression((PsiMethodCallExpression) element);
        else if (element instanceof PsiReferenceExpression) visitReferenceExpression((PsiReferenceExpression) element);
        else if (element instanceof PsiLiteralExpression) visitLiteralExpression((PsiLiteralExpression) element);
        else visitElement(element);
    }
}
