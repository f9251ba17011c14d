// Stand-in for the IntelliJ Platform's PsiArrayInitializerMemberValue: {a, b} in an annotation.
package com.intellij.psi;

public interface PsiArrayInitializerMemberValue extends PsiAnnotationMemberValue {
    PsiAnnotationMemberValue[] getInitializers();
}
