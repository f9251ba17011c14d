// Stand-in for the IntelliJ Platform's PsiExpressionStatement.
package com.intellij.psi;

public interface PsiExpressionStatement extends PsiStatement {
    PsiExpression getExpression();
}
