// Stand-in for the IntelliJ Platform's PsiParameter: a parameter of a method, lambda or catch block.
package com.intellij.psi;

public interface PsiParameter extends PsiVariable {
    PsiParameter[] EMPTY_ARRAY = new PsiParameter[0];

    PsiElement getDeclarationScope();

    boolean isVarArgs();
}
