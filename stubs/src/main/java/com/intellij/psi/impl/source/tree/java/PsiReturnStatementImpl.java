// Stand-in for the IntelliJ Platform's PsiReturnStatementImpl.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiReturnStatement;
import com.intellij.psi.tree.IElementType;

public class PsiReturnStatementImpl extends PsiStatementImpl implements PsiReturnStatement {
    public PsiReturnStatementImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiExpression getReturnValue() {
        return child(PsiExpression.class);
    }
}
