// Stand-in for the IntelliJ Platform's PsiLambdaExpressionImpl.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLambdaExpression;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.tree.IElementType;

public class PsiLambdaExpressionImpl extends JavaCompositePsi implements PsiLambdaExpression {
    public PsiLambdaExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiParameterList getParameterList() {
        return child(PsiParameterList.class);
    }

    @Override
    public PsiElement getBody() {
        PsiElement last = getLastChild();
        while (last != null && last.getText().isBlank()) last = last.getPrevSibling();
        return last == null || last.getText().equals("->") ? null : last;
    }

    @Override
    public PsiType getType() {
        return null;
    }
}
