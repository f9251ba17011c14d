// Stand-in for the IntelliJ Platform's PsiFieldImpl: a Java field in source.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiField;
import com.intellij.psi.tree.IElementType;

public class PsiFieldImpl extends JavaVariableImpl implements PsiField {
    public PsiFieldImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiClass getContainingClass() {
        return getParent() instanceof PsiClass ? (PsiClass) getParent() : null;
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return getFirstChild() instanceof PsiDocCommentBase ? (PsiDocCommentBase) getFirstChild() : null;
    }
}
