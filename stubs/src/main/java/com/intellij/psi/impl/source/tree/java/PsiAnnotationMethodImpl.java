// Stand-in for the IntelliJ Platform's PsiAnnotationMethodImpl: an attribute of an annotation type with its default value.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiAnnotationMethod;
import com.intellij.psi.impl.source.PsiMethodImpl;
import com.intellij.psi.tree.IElementType;

public class PsiAnnotationMethodImpl extends PsiMethodImpl implements PsiAnnotationMethod {
    public PsiAnnotationMethodImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiAnnotationMemberValue getDefaultValue() {
        return child(PsiAnnotationMemberValue.class);
    }
}
