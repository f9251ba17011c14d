// Stand-in for the IntelliJ Platform's PsiEnumConstantImpl: a constant of an enum, its arguments and body.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiEnumConstantInitializer;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.tree.IElementType;

public class PsiEnumConstantImpl extends PsiFieldImpl implements PsiEnumConstant {
    public PsiEnumConstantImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiType getType() {
        PsiClass owner = getContainingClass();
        return owner == null ? null : JavaPsiFacade.getElementFactory(getProject()).createType(owner);
    }

    @Override
    public PsiExpressionList getArgumentList() {
        return child(PsiExpressionList.class);
    }

    @Override
    public PsiEnumConstantInitializer getInitializingClass() {
        return child(PsiEnumConstantInitializer.class);
    }

    @Override
    public PsiMethod resolveMethod() {
        PsiClass owner = getContainingClass();
        if (owner == null) return null;
        int count = getArgumentList() == null ? 0 : getArgumentList().getExpressionCount();
        // Takes the first constructor with as many parameters as there are arguments, ignoring
        // argument types and varargs; the IntelliJ Platform resolves overloads by argument types.
        for (PsiMethod constructor : owner.getConstructors()) {
            if (constructor.getParameterList().getParametersCount() == count) return constructor;
        }
        return null;
    }
}
