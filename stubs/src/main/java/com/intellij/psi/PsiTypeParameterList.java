// Stand-in for the IntelliJ Platform's PsiTypeParameterList: the type parameters of a generic declaration.
package com.intellij.psi;

public interface PsiTypeParameterList extends PsiElement {
    PsiTypeParameter[] getTypeParameters();
}
