// Stand-in for the IntelliJ Platform's UseScopeEnlarger: widens where an element may be used.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

public abstract class UseScopeEnlarger {
    public abstract SearchScope getAdditionalUseScope(PsiElement element);
}
