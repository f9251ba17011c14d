// Stand-in for the IntelliJ Platform's PsiImplUtil: helpers over Java PSI.
package com.intellij.psi.impl;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;

public final class PsiImplUtil {
    private PsiImplUtil() {
    }

    /** The value written for the attribute ("value" when the name is null), or null. */
    public static PsiAnnotationMemberValue findAttributeValue(PsiAnnotation annotation, String attributeName) {
        return annotation.findDeclaredAttributeValue(attributeName == null ? "value" : attributeName);
    }
}
