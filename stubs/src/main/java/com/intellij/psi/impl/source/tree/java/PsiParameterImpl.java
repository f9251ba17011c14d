// Stand-in for the IntelliJ Platform's PsiParameterImpl: a parameter of a method, lambda or catch block.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEllipsisType;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.tree.IElementType;

public class PsiParameterImpl extends JavaVariableImpl implements PsiParameter {
    public PsiParameterImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiElement getDeclarationScope() {
        PsiElement parent = getParent();
        return parent instanceof PsiParameterList ? parent.getParent() : parent;
    }

    @Override
    public boolean isVarArgs() {
        return token("...") != null;
    }

    @Override
    public PsiType getType() {
        PsiType type = super.getType();
        if (type == null && getTypeElement() == null && getDeclarationScope() instanceof PsiLambdaExpressionImpl) {
            return ((PsiLambdaExpressionImpl) getDeclarationScope()).parameterType(((PsiParameterList) getParent()).getParameterIndex(this));
        }
        return type != null && isVarArgs() ? new PsiEllipsisType(type) : type;
    }
}
