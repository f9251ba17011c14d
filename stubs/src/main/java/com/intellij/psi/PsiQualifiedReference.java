// Stand-in for the IntelliJ Platform's PsiQualifiedReference: a reference with a qualifier and a name.
package com.intellij.psi;

public interface PsiQualifiedReference extends PsiReference {
    PsiElement getQualifier();

    String getReferenceName();
}
