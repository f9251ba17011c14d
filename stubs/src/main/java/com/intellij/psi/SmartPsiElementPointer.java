// Stand-in for the IntelliJ Platform's SmartPsiElementPointer: a pointer that survives edits of the file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface SmartPsiElementPointer<E extends PsiElement> {
    E getElement();

    PsiFile getContainingFile();

    Project getProject();

    VirtualFile getVirtualFile();

    /** The range of the element in its file, or null. */
    default com.intellij.openapi.util.Segment getRange() {
        E element = getElement();
        return element == null ? null : element.getTextRange();
    }

    default com.intellij.openapi.util.Segment getPsiRange() {
        return getRange();
    }
}
