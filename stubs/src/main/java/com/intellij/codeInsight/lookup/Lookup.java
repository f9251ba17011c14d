// Stand-in for the IntelliJ Platform's Lookup: the completion popup of an editor.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;

import java.util.List;

public interface Lookup {
    char NORMAL_SELECT_CHAR = '\n';
    char REPLACE_SELECT_CHAR = '\t';

    LookupElement getCurrentItem();

    List<LookupElement> getItems();

    Editor getEditor();

    void addLookupListener(LookupListener listener);

    void removeLookupListener(LookupListener listener);

    /** The PSI file of the editor's document. */
    default com.intellij.psi.PsiFile getPsiFile() {
        Editor editor = getEditor();
        if (editor == null || editor.getProject() == null) return null;
        return com.intellij.psi.PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
    }
}
