// Stand-in for the IntelliJ Platform's EditorHelper: opens an element's file in an editor, at the element.
package com.intellij.ide.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditorHelper {
    private EditorHelper() {
    }

    public static @Nullable Editor openInEditor(@NotNull PsiElement element) {
        PsiElement target = element.getNavigationElement();
        PsiFile file = target.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        if (virtualFile == null) return null;
        int offset = target instanceof PsiFile ? -1 : target.getTextOffset();
        OpenFileDescriptor descriptor = offset < 0 ? new OpenFileDescriptor(element.getProject(), virtualFile)
                : new OpenFileDescriptor(element.getProject(), virtualFile, offset);
        return FileEditorManager.getInstance(element.getProject()).openTextEditor(descriptor, true);
    }
}
