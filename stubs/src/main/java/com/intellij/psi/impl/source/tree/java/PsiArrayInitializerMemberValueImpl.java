// Stand-in for the IntelliJ Platform's PsiArrayInitializerMemberValueImpl: {a, b} as an annotation value.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.tree.IElementType;

/**
 * Adds no separating comma, unlike the IntelliJ Platform, which inserts one between initializers.
 */
public class PsiArrayInitializerMemberValueImpl extends JavaCompositePsi implements PsiArrayInitializerMemberValue {
    public PsiArrayInitializerMemberValueImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiAnnotationMemberValue[] getInitializers() {
        return childArray(PsiAnnotationMemberValue.class);
    }

    /** An element goes before the closing brace. */
    @Override
    public PsiElement add(PsiElement element) {
        PsiElement closing = token("}");
        return closing == null ? super.add(element) : addBefore(element, closing);
    }
}
