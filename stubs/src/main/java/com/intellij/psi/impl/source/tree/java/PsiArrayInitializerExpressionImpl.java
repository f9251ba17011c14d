// Stand-in for the IntelliJ Platform's PsiArrayInitializerExpressionImpl: {a, b} in code.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiArrayInitializerExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.tree.IElementType;

public class PsiArrayInitializerExpressionImpl extends JavaCompositePsi implements PsiArrayInitializerExpression {
    public PsiArrayInitializerExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiExpression[] getInitializers() {
        return childArray(PsiExpression.class);
    }

    @Override
    public PsiType getType() {
        PsiExpression[] initializers = getInitializers();
        // Takes the first element's type, so {} gives null; IntelliJ uses the enclosing
        // declaration's array type instead.
        PsiType component = initializers.length == 0 ? null : initializers[0].getType();
        return component == null ? null : component.createArrayType();
    }

    /** An element goes before the closing brace. */
    @Override
    public PsiElement add(PsiElement element) {
        PsiElement closing = token("}");
        return closing == null ? super.add(element) : addBefore(element, closing);
    }
}
