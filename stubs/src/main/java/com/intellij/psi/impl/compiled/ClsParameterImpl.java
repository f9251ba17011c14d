// Stand-in for the IntelliJ Platform's ClsParameterImpl: a parameter of a compiled method.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;

import java.lang.reflect.Parameter;

public class ClsParameterImpl extends ClsElementImpl implements PsiParameter {
    private final PsiElement list;
    private final Parameter parameter;

    ClsParameterImpl(PsiManager manager, PsiElement list, Parameter parameter) {
        super(manager);
        this.list = list;
        this.parameter = parameter;
    }

    @Override
    public String getName() {
        return parameter.getName();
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
    public PsiElement getParent() {
        return list;
    }

    @Override
    public PsiModifierList getModifierList() {
        return new ClsModifierListImpl(manager, this, parameter.getModifiers());
    }

    @Override
    public PsiType getType() {
        PsiType type = toPsiType(parameter.getParameterizedType());
        return parameter.isVarArgs() && type instanceof com.intellij.psi.PsiArrayType
                ? new com.intellij.psi.PsiEllipsisType(((com.intellij.psi.PsiArrayType) type).getComponentType()) : type;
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
    public PsiElement getDeclarationScope() {
        return list.getParent();
    }

    @Override
    public boolean isVarArgs() {
        return parameter.isVarArgs();
    }
}
