// Stand-in for the IntelliJ Platform's ClsTypeElementImpl: a type written in a compiled class.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;

public class ClsTypeElementImpl extends ClsElementImpl implements PsiTypeElement {
    private final PsiElement parent;
    private final PsiType type;

    ClsTypeElementImpl(PsiManager manager, PsiElement parent, PsiType type) {
        super(manager);
        this.parent = parent;
        this.type = type;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiType getType() {
        return type;
    }

    @Override
    public String getText() {
        return type.getCanonicalText();
    }

    @Override
    public PsiJavaCodeReferenceElement getInnermostComponentReferenceElement() {
        PsiType component = type;
        while (component instanceof PsiArrayType) component = ((PsiArrayType) component).getComponentType();
        return component instanceof PsiClassType ? new ClsJavaCodeReferenceElementImpl(manager, this, (PsiClassType) component) : null;
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
        return PsiAnnotation.EMPTY_ARRAY;
    }

    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }
}
