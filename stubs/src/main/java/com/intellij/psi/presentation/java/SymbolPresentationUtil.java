// Stand-in for the IntelliJ Platform's SymbolPresentationUtil: the text that names a symbol in lists.
package com.intellij.psi.presentation.java;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public final class SymbolPresentationUtil {
    private SymbolPresentationUtil() {
    }

    public static String getSymbolPresentableText(PsiElement element) {
        if (element instanceof NavigationItem) {
            ItemPresentation presentation = ((NavigationItem) element).getPresentation();
            if (presentation != null && presentation.getPresentableText() != null) return presentation.getPresentableText();
        }
        if (element instanceof PsiNamedElement && ((PsiNamedElement) element).getName() != null) {
            return ((PsiNamedElement) element).getName();
        }
        return element.getText();
    }
}
