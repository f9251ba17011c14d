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

    /** The method's return type as the qualifier's type sees it: its class's (and superclasses') type parameters replaced. */
    @Override
    public PsiType getType() {
        PsiMethod method = resolveMethod();
        if (method == null) return null;
        PsiType type = method.getReturnType();
        com.intellij.psi.PsiExpression qualifier = getMethodExpression().getQualifierExpression();
        PsiType qualifierType = qualifier == null ? null : qualifier.getType();
        // Only the containing class's type parameters are replaced, and only for a qualified call;
        // IntelliJ also infers the method's own type parameters from the arguments, which stay
        // unreplaced here.
        if (type != null && qualifierType instanceof com.intellij.psi.PsiClassType && method.getContainingClass() != null) {
            type = com.intellij.psi.util.TypeConversionUtil.getSuperClassSubstitutor(method.getContainingClass(), (com.intellij.psi.PsiClassType) qualifierType).substitute(type);
        }
        return type;
    }

    @Override
    public String toString() {
        return "PsiMethodCallExpression:" + getText();
    }
}
