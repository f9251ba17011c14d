// Stand-in for the IntelliJ Platform's PsiExpressionListImpl: (arguments) of a call.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.tree.IElementType;

public class PsiExpressionListImpl extends JavaCompositePsi implements PsiExpressionList {
    public PsiExpressionListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiExpression[] getExpressions() {
        return childArray(PsiExpression.class);
    }

    /** An argument goes last, after a comma when there are others. */
    @Override
    public PsiElement add(PsiElement element) {
        if (!(element instanceof PsiExpression)) return super.add(element);
        PsiElement closing = token(")");
        if (getExpressions().length > 0) { // the comma first, so the argument needs no space of its own before it
            addChild(ASTFactory.leaf(JavaTokenType.COMMA, ","), closing == null ? null : closing.getNode());
            addChild(ASTFactory.whitespace(" "), closing == null ? null : closing.getNode());
        }
        return closing == null ? super.add(element) : addBefore(element, closing);
    }
}
