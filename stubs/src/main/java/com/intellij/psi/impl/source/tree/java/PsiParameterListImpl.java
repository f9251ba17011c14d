// Stand-in for the IntelliJ Platform's PsiParameterListImpl: (parameters) of a method or lambda.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.tree.IElementType;

public class PsiParameterListImpl extends JavaCompositePsi implements PsiParameterList {
    public PsiParameterListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiParameter[] getParameters() {
        return childArray(PsiParameter.class);
    }

    /** A parameter goes last, after a comma when there are others. */
    @Override
    public PsiElement add(PsiElement element) {
        if (!(element instanceof PsiParameter)) return super.add(element);
        PsiElement closing = token(")");
        if (getParameters().length > 0) { // the comma first, so the parameter needs no space of its own before it
            addChild(ASTFactory.leaf(JavaTokenType.COMMA, ","), closing == null ? null : closing.getNode());
            addChild(ASTFactory.whitespace(" "), closing == null ? null : closing.getNode());
        }
        return closing == null ? super.add(element) : addBefore(element, closing);
    }

    @Override
    public String toString() {
        return "PsiParameterList:" + getText();
    }
}
