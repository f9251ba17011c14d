// Stand-in for the IntelliJ Platform's PsiCodeBlock: a block of statements in braces.
package com.intellij.psi;

public interface PsiCodeBlock extends PsiElement {
    PsiStatement[] getStatements();

    PsiJavaToken getLBrace();

    PsiJavaToken getRBrace();

    default boolean isEmpty() {
        return getStatements().length == 0;
    }
}
