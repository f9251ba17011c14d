// Stand-in for the IntelliJ Platform's PsiBinaryExpression: a op b.
package com.intellij.psi;

public interface PsiBinaryExpression extends PsiPolyadicExpression {
    PsiExpression getLOperand();

    PsiExpression getROperand();

    PsiJavaToken getOperationSign();
}
