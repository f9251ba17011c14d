// Stand-in for the IntelliJ Platform's PsiAnnotationMemberValue: a value in an annotation.
package com.intellij.psi;

public interface PsiAnnotationMemberValue extends PsiElement {
    PsiAnnotationMemberValue[] EMPTY_ARRAY = new PsiAnnotationMemberValue[0];
}
