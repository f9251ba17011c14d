// Stand-in for the IntelliJ Platform's PsiAnnotationOwner: something that carries annotations.
package com.intellij.psi;

public interface PsiAnnotationOwner {
    PsiAnnotation[] getAnnotations();

    default PsiAnnotation[] getApplicableAnnotations() {
        return getAnnotations();
    }

    default PsiAnnotation findAnnotation(String qualifiedName) {
        for (PsiAnnotation annotation : getAnnotations()) {
            if (qualifiedName.equals(annotation.getQualifiedName())) return annotation;
        }
        return null;
    }

    default boolean hasAnnotation(String qualifiedName) {
        return findAnnotation(qualifiedName) != null;
    }

    PsiAnnotation addAnnotation(String qualifiedName);
}
