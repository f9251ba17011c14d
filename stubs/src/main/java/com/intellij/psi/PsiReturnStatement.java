// Stand-in for the IntelliJ Platform's PsiReturnStatement.
package com.intellij.psi;

public interface PsiReturnStatement extends PsiStatement {
    PsiExpression getReturnValue();
}
