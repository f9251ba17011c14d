// Stand-in for the IntelliJ Platform's CompositePsiElement: a composite node that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class CompositePsiElement extends CompositeElement implements NodePsiElement {
    public CompositePsiElement(IElementType type) {
        super(type);
        setPsi(this);
    }

    @Override
    public PsiElement getPsi() {
        return this;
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
    public TextRange getTextRange() {
        return super.getTextRange();
    }

    @Override
    public int getTextLength() {
        return super.getTextLength();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getElementType() + ")";
    }
}
