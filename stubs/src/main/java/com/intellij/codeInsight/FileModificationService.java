// Stand-in for the IntelliJ Platform's FileModificationService: whether a file may be changed (it is writable).
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class FileModificationService {
    private static final FileModificationService INSTANCE = new FileModificationService();

    public static FileModificationService getInstance() {
        return INSTANCE;
    }

    public boolean prepareFileForWrite(PsiFile file) {
        // Only reports whether the file is writable now; the platform also tries to make read-only
        // files writable.
        return file != null && file.isWritable();
    }

    public boolean preparePsiElementForWrite(PsiElement element) {
        PsiFile file = element == null ? null : element.getContainingFile();
        return file != null && file.isWritable();
    }
}
