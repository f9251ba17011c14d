// Stand-in for the IntelliJ Platform's PsiDeclarationStatement: local variable declarations.
package com.intellij.psi;

public interface PsiDeclarationStatement extends PsiStatement {
    PsiElement[] getDeclaredElements();
}
