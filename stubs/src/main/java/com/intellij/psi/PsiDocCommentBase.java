// Stand-in for the IntelliJ Platform's PsiDocCommentBase: a doc comment.
package com.intellij.psi;

public interface PsiDocCommentBase extends PsiComment {
    PsiElement getOwner();
}
