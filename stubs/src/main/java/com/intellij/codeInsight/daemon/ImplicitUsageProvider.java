// Stand-in for the IntelliJ Platform's ImplicitUsageProvider: elements that are used without a visible reference.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

public interface ImplicitUsageProvider {
    boolean isImplicitUsage(PsiElement element);

    boolean isImplicitRead(PsiElement element);

    boolean isImplicitWrite(PsiElement element);
}
