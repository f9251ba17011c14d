// Stand-in for the IntelliJ Platform's PsiNameIdentifierOwner: a named element whose name is one identifier in its text.
package com.intellij.psi;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
    PsiElement getNameIdentifier();

    default PsiElement getIdentifyingElement() {
        return getNameIdentifier();
    }
}
