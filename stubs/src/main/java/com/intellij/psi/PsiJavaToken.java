// Stand-in for the IntelliJ Platform's PsiJavaToken: a Java token.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface PsiJavaToken extends PsiElement {
    IElementType getTokenType();
}
