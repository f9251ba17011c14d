// Stand-in for the IntelliJ Platform's PsiJvmModifiersOwner: annotations of a JVM declaration.
package com.intellij.psi;

public interface PsiJvmModifiersOwner extends PsiElement {
    PsiAnnotation[] getAnnotations();

    PsiAnnotation getAnnotation(String fqn);

    boolean hasAnnotation(String fqn);

    default PsiModifierList getModifierList() {
        return null;
    }
}
