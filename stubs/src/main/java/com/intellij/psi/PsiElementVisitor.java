// Stand-in for the IntelliJ Platform's PsiElementVisitor.
package com.intellij.psi;

public abstract class PsiElementVisitor {
    public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
    };

    public void visitElement(PsiElement element) {
    }

    public void visitFile(PsiFile file) {
        visitElement(file);
    }

    public void visitDirectory(PsiDirectory dir) {
        visitElement(dir);
    }
}
