// Stand-in for the IntelliJ Platform's PsiStatement.
package com.intellij.psi;

public interface PsiStatement extends PsiElement {
    PsiStatement[] EMPTY_ARRAY = new PsiStatement[0];
}
