// Stand-in for the IntelliJ Platform's PsiLiteral: a literal and its value.
package com.intellij.psi;

public interface PsiLiteral extends PsiElement {
    Object getValue();
}
