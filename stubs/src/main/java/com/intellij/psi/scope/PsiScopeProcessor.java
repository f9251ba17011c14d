// Stand-in for the IntelliJ Platform's PsiScopeProcessor: receives the declarations a scope walk finds.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

public interface PsiScopeProcessor {
    /** Returns false to stop the walk. */
    boolean execute(PsiElement element, ResolveState state);
}
