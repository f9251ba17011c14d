// Stand-in for the IntelliJ Platform's PsiReferenceList: an extends, implements or throws list.
package com.intellij.psi;

public interface PsiReferenceList extends PsiElement {
    PsiJavaCodeReferenceElement[] getReferenceElements();

    PsiClassType[] getReferencedTypes();
}
