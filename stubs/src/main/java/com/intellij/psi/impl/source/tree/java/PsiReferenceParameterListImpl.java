// Stand-in for the IntelliJ Platform's PsiReferenceParameterListImpl: <type arguments> of a reference.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiReferenceParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceParameterListImpl extends JavaCompositePsi implements PsiReferenceParameterList {
    public PsiReferenceParameterListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiTypeElement[] getTypeParameterElements() {
        return childArray(PsiTypeElement.class);
    }

    @Override
    public PsiType[] getTypeArguments() {
        List<PsiType> result = new ArrayList<>();
        for (PsiTypeElement element : getTypeParameterElements()) result.add(element.getType());
        return result.toArray(PsiType.EMPTY_ARRAY);
    }
}
