// Stand-in for the IntelliJ Platform's PsiReferenceParameterList: the type arguments of a reference.
package com.intellij.psi;

public interface PsiReferenceParameterList extends PsiElement {
    PsiTypeElement[] getTypeParameterElements();

    PsiType[] getTypeArguments();
}
