// Stand-in for the IntelliJ Platform's PsiComment.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
