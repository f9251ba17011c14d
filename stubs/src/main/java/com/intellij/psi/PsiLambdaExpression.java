// Stand-in for the IntelliJ Platform's PsiLambdaExpression.
package com.intellij.psi;

public interface PsiLambdaExpression extends PsiExpression, PsiParameterListOwner {
    @Override
    PsiParameterList getParameterList();

    @Override
    PsiElement getBody();
}
