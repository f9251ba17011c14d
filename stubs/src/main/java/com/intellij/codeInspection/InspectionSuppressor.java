// Stand-in for the IntelliJ Platform's InspectionSuppressor: whether an inspection is switched off for an element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface InspectionSuppressor {
    boolean isSuppressedFor(PsiElement element, String toolId);

    SuppressQuickFix[] getSuppressActions(PsiElement element, String toolId);
}
