// Stand-in for the IntelliJ Platform's PsiEditorUtil: the editor showing an element's file.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiEditorUtil {
    private PsiEditorUtil() {
    }

    /**
     * Only the focused editor is checked; the IntelliJ Platform finds any open one.
     */
    public static Editor findEditor(PsiElement element) {
        PsiFile file = element == null ? null : element.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
        if (virtualFile == null) return null;
        Editor selected = FileEditorManager.getInstance(element.getProject()).getSelectedTextEditor();
        if (selected != null && virtualFile.equals(selected.getVirtualFile())) return selected;
        return null;
    }
}
