// Stand-in for the IntelliJ Platform's PsiJavaTokenImpl: a Java token leaf.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class PsiJavaTokenImpl extends LeafPsiElement implements PsiJavaToken {
    public PsiJavaTokenImpl(IElementType type, CharSequence text) {
        super(type, text);
    }

    @Override
    public IElementType getTokenType() {
        return getElementType();
    }

    @Override
    public String toString() {
        return "PsiJavaToken:" + getElementType();
    }
}
