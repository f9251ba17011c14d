// Stand-in for the IntelliJ Platform's PsiReference: a part of an element's text that points to another element.
package com.intellij.psi;

public interface PsiReference {
    PsiReference[] EMPTY_ARRAY = new PsiReference[0];

    PsiElement getElement();

    PsiElement resolve();

    String getCanonicalText();

    PsiElement handleElementRename(String newElementName);

    PsiElement bindToElement(PsiElement element);

    boolean isReferenceTo(PsiElement element);

    default Object[] getVariants() {
        return new Object[0];
    }

    boolean isSoft();
}
