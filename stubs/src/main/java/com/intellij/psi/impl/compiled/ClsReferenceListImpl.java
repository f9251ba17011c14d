// Stand-in for the IntelliJ Platform's ClsReferenceListImpl: the extends, implements or throws list of a compiled element.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceList;

public class ClsReferenceListImpl extends ClsElementImpl implements PsiReferenceList {
    private final PsiElement parent;
    private final PsiClassType[] types;

    ClsReferenceListImpl(PsiManager manager, PsiElement parent, PsiClassType[] types) {
        super(manager);
        this.parent = parent;
        this.types = types;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiJavaCodeReferenceElement[] getReferenceElements() {
        PsiJavaCodeReferenceElement[] result = new PsiJavaCodeReferenceElement[types.length];
        for (int i = 0; i < types.length; i++) result[i] = new ClsJavaCodeReferenceElementImpl(manager, this, types[i]);
        return result;
    }

    @Override
    public PsiClassType[] getReferencedTypes() {
        return types.clone();
    }
}
