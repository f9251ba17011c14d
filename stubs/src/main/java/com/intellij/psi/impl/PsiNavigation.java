// Part of the PSI stand-in: opens an element's file at its offset, through the editor stand-in when one is there.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiNavigation {
    private PsiNavigation() {
    }

    public static boolean canNavigate(PsiElement element) {
        PsiFile file = element.getContainingFile();
        return file != null && file.getVirtualFile() != null;
    }

    public static void navigate(PsiElement element, int offset, boolean requestFocus) {
        PsiFile file = element.getContainingFile();
        if (file == null || file.getVirtualFile() == null) return;
        NAVIGATOR.navigate(file, offset, requestFocus);
    }

    /** Where navigation goes; the editor stand-in sets it. */
    public interface Navigator {
        void navigate(PsiFile file, int offset, boolean requestFocus);
    }

    public static volatile Navigator NAVIGATOR = (file, offset, requestFocus) -> {
    };
}
