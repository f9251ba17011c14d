// Stand-in for the IntelliJ Platform's PsiElementFilter.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

@FunctionalInterface
public interface PsiElementFilter {
    boolean isAccepted(PsiElement element);
}
