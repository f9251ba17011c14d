// Stand-in for the IntelliJ Platform's PsiParameterListOwner: a method or lambda with parameters and a body.
package com.intellij.psi;

public interface PsiParameterListOwner extends PsiElement {
    PsiParameterList getParameterList();

    PsiElement getBody();
}
