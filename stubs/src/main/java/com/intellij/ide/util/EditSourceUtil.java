// Stand-in for the IntelliJ Platform's EditSourceUtil: where to go to see an element's source.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditSourceUtil {
    private EditSourceUtil() {
    }

    public static @Nullable Navigatable getDescriptor(@NotNull PsiElement element) {
        PsiElement navigationElement = element.getNavigationElement();
        PsiFile file = navigationElement.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        if (virtualFile == null) return navigationElement instanceof Navigatable navigatable ? navigatable : null;
        return new OpenFileDescriptor(element.getProject(), virtualFile, navigationElement.getTextOffset());
    }
}
