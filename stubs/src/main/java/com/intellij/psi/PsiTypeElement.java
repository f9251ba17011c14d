// Stand-in for the IntelliJ Platform's PsiTypeElement: a type as written in source.
package com.intellij.psi;

public interface PsiTypeElement extends PsiElement, PsiAnnotationOwner {
    PsiType getType();

    PsiJavaCodeReferenceElement getInnermostComponentReferenceElement();
}
