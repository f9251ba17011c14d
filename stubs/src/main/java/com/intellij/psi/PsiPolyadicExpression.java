// Stand-in for the IntelliJ Platform's PsiPolyadicExpression: a op b op c.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface PsiPolyadicExpression extends PsiExpression {
    PsiExpression[] getOperands();

    IElementType getOperationTokenType();
}
