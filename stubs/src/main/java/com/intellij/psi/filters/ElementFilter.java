// Stand-in for the IntelliJ Platform's ElementFilter: accepts or rejects candidate elements.
package com.intellij.psi.filters;

import com.intellij.psi.PsiElement;

public interface ElementFilter {
    boolean isAcceptable(Object element, PsiElement context);

    /**
     * Defaults to true here, while the platform's method is abstract.
     */
    default boolean isClassAcceptable(Class<?> hintClass) {
        return true;
    }
}
