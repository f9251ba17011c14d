// Stand-in for the IntelliJ Platform's RefactoringEventData: what a refactoring tells its listeners (the elements it touched).
package com.intellij.refactoring.listeners;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

public class RefactoringEventData extends UserDataHolderBase {
    public static final Key<PsiElement> PSI_ELEMENT_KEY = Key.create("RefactoringEventData.element");
    public static final Key<PsiElement[]> PSI_ELEMENT_ARRAY_KEY = Key.create("RefactoringEventData.elementArray");

    public void addElement(PsiElement element) {
        putUserData(PSI_ELEMENT_KEY, element);
    }

    public void addElements(PsiElement[] elements) {
        putUserData(PSI_ELEMENT_ARRAY_KEY, elements);
    }
}
