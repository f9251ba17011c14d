// Stand-in for the IntelliJ Platform's PsiRecursiveElementWalkingVisitor: visits an element and all below it.
package com.intellij.psi;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
    private boolean stopped;

    @Override
    public void visitElement(PsiElement element) {
        if (stopped) return;
        for (PsiElement child = element.getFirstChild(); child != null && !stopped; child = child.getNextSibling()) {
            child.accept(this);
        }
    }

    @Override
    public void visitFile(PsiFile file) {
        visitElement(file);
    }

    public void stopWalking() {
        stopped = true;
    }
}
