// Stand-in for the IntelliJ Platform's PsiNavigateUtil: opens the file of a PSI element at the element.
package com.intellij.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class PsiNavigateUtil {
    private PsiNavigateUtil() {
    }

    public static void navigate(@Nullable PsiElement psiElement) {
        navigate(psiElement, true);
    }

    public static void navigate(@Nullable PsiElement psiElement, boolean requestFocus) {
        if (psiElement == null || !psiElement.isValid()) return;
        PsiElement target = psiElement.getNavigationElement();
        if (target instanceof Navigatable && ((Navigatable) target).canNavigate()) {
            ((Navigatable) target).navigate(requestFocus);
            return;
        }
        PsiFile file = target.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        if (virtualFile == null) return;
        new OpenFileDescriptor(target.getProject(), virtualFile, Math.max(target.getTextOffset(), 0)).navigate(requestFocus);
    }
}
