// Stand-in for the IntelliJ Platform's LeafPsiElement: a token that is both a syntax tree leaf and its PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends LeafElement implements NodePsiElement {
    public LeafPsiElement(IElementType type, CharSequence text) {
        super(type, text);
    }

    @Override
    public PsiElement getPsi() {
        return this;
    }

    @Override
    public PsiElement[] getChildren() {
        return PsiElement.EMPTY_ARRAY;
    }

    @Override
    public int getStartOffsetInParent() {
        return super.getStartOffsetInParent();
    }

    @Override
    public String getText() {
        return super.getText();
    }

    @Override
    public com.intellij.openapi.util.TextRange getTextRange() {
        return super.getTextRange();
    }

    @Override
    public int getTextLength() {
        return super.getTextLength();
    }

    public IElementType getTokenType() {
        return getElementType();
    }

    @Override
    public String toString() {
        return "PsiElement(" + getElementType() + ")";
    }
}
