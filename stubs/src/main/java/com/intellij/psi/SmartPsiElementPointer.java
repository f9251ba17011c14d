// Stand-in for the IntelliJ Platform's SmartPsiElementPointer: a pointer that survives edits of the file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface SmartPsiElementPointer<E extends PsiElement> {
    E getElement();

    PsiFile getContainingFile();

    Project getProject();

    VirtualFile getVirtualFile();
}
