// Stand-in for the IntelliJ Platform's PsiQualifiedReferenceElement.
package com.intellij.psi;

public interface PsiQualifiedReferenceElement extends PsiElement, PsiQualifiedReference {
}
