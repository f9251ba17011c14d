// Stand-in for the IntelliJ Platform's ClsFieldImpl: a field of a compiled (JDK) class.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;

import java.lang.reflect.Field;

public class ClsFieldImpl extends ClsElementImpl implements PsiField {
    private final ClsClassImpl owner;
    private final Field field;

    ClsFieldImpl(PsiManager manager, ClsClassImpl owner, Field field) {
        super(manager);
        this.owner = owner;
        this.field = field;
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public PsiElement setName(String name) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        return null;
    }

    @Override
    public PsiClass getContainingClass() {
        return owner;
    }

    @Override
    public PsiElement getParent() {
        return owner;
    }

    @Override
    public PsiModifierList getModifierList() {
        return new ClsModifierListImpl(manager, this, field.getModifiers());
    }

    @Override
    public PsiType getType() {
        return toPsiType(field.getGenericType());
    }

    @Override
    public PsiTypeElement getTypeElement() {
        return null;
    }

    @Override
    public PsiExpression getInitializer() {
        return null;
    }

    @Override
    public void setInitializer(PsiExpression initializer) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClsFieldImpl && ((ClsFieldImpl) o).field.equals(field);
    }

    @Override
    public int hashCode() {
        return field.hashCode();
    }
}
