// Stand-in for the IntelliJ Platform's PsiTypeParameterListOwner: a generic class or method.
package com.intellij.psi;

public interface PsiTypeParameterListOwner extends PsiMember {
    PsiTypeParameterList getTypeParameterList();

    default boolean hasTypeParameters() {
        return getTypeParameters().length > 0;
    }

    default PsiTypeParameter[] getTypeParameters() {
        PsiTypeParameterList list = getTypeParameterList();
        return list == null ? PsiTypeParameter.EMPTY_ARRAY : list.getTypeParameters();
    }
}
