// Stand-in for the IntelliJ Platform's PsiAnnotationMethod: an attribute of an annotation type, with its default.
package com.intellij.psi;

public interface PsiAnnotationMethod extends PsiMethod {
    PsiAnnotationMemberValue getDefaultValue();
}
