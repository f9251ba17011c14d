// Stand-in for the IntelliJ Platform's ClsTypeParameterListImpl: the type parameters of a compiled class or method.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;

import java.util.List;

public class ClsTypeParameterListImpl extends ClsElementImpl implements PsiTypeParameterList {
    private final PsiElement parent;
    private final List<ClsTypeParameterImpl> parameters;

    ClsTypeParameterListImpl(PsiManager manager, PsiElement parent, List<ClsTypeParameterImpl> parameters) {
        super(manager);
        this.parent = parent;
        this.parameters = parameters;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
        return parameters.toArray(PsiTypeParameter.EMPTY_ARRAY);
    }
}
