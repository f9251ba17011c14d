// Stand-in for the IntelliJ Platform's PsiClassObjectAccessExpression: X.class.
package com.intellij.psi;

public interface PsiClassObjectAccessExpression extends PsiExpression {
    PsiTypeElement getOperand();
}
