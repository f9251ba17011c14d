// Stand-in for the IntelliJ Platform's PsiMethodCallExpressionImpl: a method call, resolved by name and argument count.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.tree.IElementType;

public class PsiMethodCallExpressionImpl extends JavaCompositePsi implements PsiMethodCallExpression {
    public PsiMethodCallExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiReferenceExpression getMethodExpression() {
        return child(PsiReferenceExpression.class);
    }

    @Override
    public PsiExpressionList getArgumentList() {
        return child(PsiExpressionList.class);
    }

    @Override
    public PsiMethod resolveMethod() {
        PsiReferenceExpression expression = getMethodExpression();
        if (expression == null || expression.getReferenceName() == null) return null;
        int count = getArgumentList() == null ? 0 : getArgumentList().getExpressionCount();
        return JavaResolveUtil.resolveMethod(expression.getQualifierExpression(), expression.getReferenceName(), count, this);
    }

    @Override
    public PsiType getType() {
        PsiMethod method = resolveMethod();
        return method == null ? null : method.getReturnType();
    }

    @Override
    public String toString() {
        return "PsiMethodCallExpression:" + getText();
    }
}
