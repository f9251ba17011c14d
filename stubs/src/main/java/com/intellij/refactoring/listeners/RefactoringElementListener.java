// Stand-in for the IntelliJ Platform's RefactoringElementListener: told where a refactored element went.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface RefactoringElementListener {
    void elementMoved(PsiElement newElement);

    void elementRenamed(PsiElement newElement);
}
