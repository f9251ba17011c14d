// Stand-in for the IntelliJ Platform's PsiAnnotationParameterListImpl: (name = value, ...) of an annotation.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiAnnotationParameterList;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.tree.IElementType;

public class PsiAnnotationParameterListImpl extends JavaCompositePsi implements PsiAnnotationParameterList {
    public PsiAnnotationParameterListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiNameValuePair[] getAttributes() {
        return childArray(PsiNameValuePair.class);
    }

    PsiElement closingParenthesis() {
        return token(")");
    }
}
