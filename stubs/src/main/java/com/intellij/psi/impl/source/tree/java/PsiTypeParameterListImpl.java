// Stand-in for the IntelliJ Platform's PsiTypeParameterListImpl: <T, U extends X>.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.tree.IElementType;

public class PsiTypeParameterListImpl extends JavaCompositePsi implements PsiTypeParameterList {
    public PsiTypeParameterListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
        return childArray(PsiTypeParameter.class);
    }
}
