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

    /** Marks a field of a fix that is safe to keep when the fix is copied for a preview. */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @java.lang.annotation.Target(java.lang.annotation.ElementType.FIELD)
    @interface SafeFieldForPreview {
    }
}
