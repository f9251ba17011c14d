// Stand-in for the IntelliJ Platform's PsiExpressionStatementImpl.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiExpressionStatement;
import com.intellij.psi.tree.IElementType;

public class PsiExpressionStatementImpl extends PsiStatementImpl implements PsiExpressionStatement {
    public PsiExpressionStatementImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiExpression getExpression() {
        return child(PsiExpression.class);
    }
}
