// Stand-in for the IntelliJ Platform's PsiReference: a part of an element's text that points to another element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
    PsiReference[] EMPTY_ARRAY = new PsiReference[0];

    PsiElement getElement();

    /**
     * Gives the whole element text by default; in the platform, getRangeInElement is abstract.
     */
    default TextRange getRangeInElement() {
        return TextRange.from(0, getElement().getTextLength());
    }

    default TextRange getAbsoluteRange() {
        return getRangeInElement().shiftRight(getElement().getTextRange().getStartOffset());
    }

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
