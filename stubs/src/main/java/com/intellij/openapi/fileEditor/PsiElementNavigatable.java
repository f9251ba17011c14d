// Stand-in for the IntelliJ Platform's PsiElementNavigatable: goes to a PSI element's place in its file.
package com.intellij.openapi.fileEditor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class PsiElementNavigatable implements Navigatable {
    private final PsiElement element;

    public PsiElementNavigatable(@NotNull PsiElement element) {
        this.element = element;
    }

    @Override
    public void navigate(boolean requestFocus) {
        PsiFile file = element.getContainingFile();
        if (file == null || file.getVirtualFile() == null) return;
        new OpenFileDescriptor(element.getProject(), file.getVirtualFile(), element.getTextOffset()).navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
        PsiFile file = element.isValid() ? element.getContainingFile() : null;
        return file != null && file.getVirtualFile() != null;
    }

    @Override
    public boolean canNavigateToSource() {
        return canNavigate();
    }
}
