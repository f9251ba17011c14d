// Stand-in for the IntelliJ Platform's PsiNamedElement: an element with a name that can be renamed.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
    PsiNamedElement[] EMPTY_ARRAY = new PsiNamedElement[0];

    String getName();

    PsiElement setName(String name);
}
