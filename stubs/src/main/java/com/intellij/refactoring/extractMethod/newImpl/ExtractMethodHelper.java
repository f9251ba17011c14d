// Stand-in for the IntelliJ Platform's ExtractMethodHelper: PSI helpers of the extract-method refactoring.
package com.intellij.refactoring.extractMethod.newImpl;

import com.intellij.psi.PsiElement;

public final class ExtractMethodHelper {
    private ExtractMethodHelper() {
    }

    public static PsiElement addSiblingAfter(PsiElement element, PsiElement sibling) {
        return element.getParent().addAfter(sibling, element);
    }
}
