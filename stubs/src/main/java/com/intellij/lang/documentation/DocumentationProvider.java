// Stand-in for the IntelliJ Platform's DocumentationProvider: documentation and quick info of elements.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

public interface DocumentationProvider {
    default String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
        return null;
    }

    default String generateDoc(PsiElement element, PsiElement originalElement) {
        return null;
    }
}
