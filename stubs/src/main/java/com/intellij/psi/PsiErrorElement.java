// Stand-in for the IntelliJ Platform's PsiErrorElement: a syntax error with its message.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
    String getErrorDescription();
}
