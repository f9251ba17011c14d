// Stand-in for the IntelliJ Platform's PsiTypeParameterImpl: one type parameter and its bounds.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.PsiTypeParameterListOwner;
import com.intellij.psi.impl.source.PsiClassImpl;
import com.intellij.psi.tree.IElementType;

import java.util.List;

public class PsiTypeParameterImpl extends PsiClassImpl implements com.intellij.psi.PsiTypeParameter {
    public PsiTypeParameterImpl(IElementType type) {
        super(type);
    }

    @Override
    public String getQualifiedName() {
        return null;
    }

    @Override
    public PsiReferenceList getExtendsList() {
        return (PsiReferenceList) child(JavaElementType.EXTENDS_BOUND_LIST);
    }

    @Override
    public PsiClassType[] getSuperTypes() {
        PsiClassType[] bounds = getExtendsListTypes();
        return bounds.length > 0 ? bounds : super.getSuperTypes();
    }

    @Override
    public PsiClass getSuperClass() {
        PsiClassType[] bounds = getExtendsListTypes();
        return bounds.length > 0 && bounds[0].resolve() != null ? bounds[0].resolve() : super.getSuperClass();
    }

    @Override
    public PsiTypeParameterListOwner getOwner() {
        return getParent() != null && getParent().getParent() instanceof PsiTypeParameterListOwner
                ? (PsiTypeParameterListOwner) getParent().getParent() : null;
    }

    @Override
    public int getIndex() {
        return getParent() instanceof PsiTypeParameterList
                ? List.of(((PsiTypeParameterList) getParent()).getTypeParameters()).indexOf(this) : 0;
    }

    @Override
    public PsiClass getContainingClass() {
        return null;
    }

    @Override
    public String toString() {
        return "PsiTypeParameter:" + getName();
    }
}
