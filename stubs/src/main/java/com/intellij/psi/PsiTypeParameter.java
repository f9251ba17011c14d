// Stand-in for the IntelliJ Platform's PsiTypeParameter: one type parameter of a generic class or method.
package com.intellij.psi;

public interface PsiTypeParameter extends PsiClass {
    PsiTypeParameter[] EMPTY_ARRAY = new PsiTypeParameter[0];

    PsiTypeParameterListOwner getOwner();

    int getIndex();
}
