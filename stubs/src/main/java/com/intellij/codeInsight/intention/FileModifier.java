// Stand-in for the IntelliJ Platform's FileModifier: an action that changes a file (and whether it runs in a write action).
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface FileModifier {
    default boolean startInWriteAction() {
        return true;
    }

    default PsiElement getElementToMakeWritable(PsiFile currentFile) {
        return currentFile;
    }
}
