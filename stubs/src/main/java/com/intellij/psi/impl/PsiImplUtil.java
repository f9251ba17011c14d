// Stand-in for the IntelliJ Platform's PsiImplUtil: helpers over Java PSI.
package com.intellij.psi.impl;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiAnnotationMethod;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

public final class PsiImplUtil {
    private PsiImplUtil() {
    }

    /** The value written for the attribute ("value" when the name is null), or null. */
    public static PsiAnnotationMemberValue findAttributeValue(PsiAnnotation annotation, String attributeName) {
        // Only the written value; the platform method falls back to the annotation type's default
        // value.
        return annotation.findDeclaredAttributeValue(attributeName == null ? "value" : attributeName);
    }

    /** The default value an annotation type gives the attribute ("value" when the name is null), or null. */
    public static PsiAnnotationMemberValue findAttributeValue(PsiClass annotationClass, String attributeName) {
        for (PsiMethod method : annotationClass.findMethodsByName(attributeName == null ? "value" : attributeName, false)) {
            if (method instanceof PsiAnnotationMethod) {
                return ((PsiAnnotationMethod) method).getDefaultValue();
            }
        }
        return null;
    }
}
