// Stand-in for the IntelliJ Platform's PsiReferenceExpression: a (qualified) name in an expression.
package com.intellij.psi;

public interface PsiReferenceExpression extends PsiExpression, PsiJavaCodeReferenceElement {
    PsiExpression getQualifierExpression();
}
