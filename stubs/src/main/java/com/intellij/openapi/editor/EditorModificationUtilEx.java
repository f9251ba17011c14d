// Stand-in for the IntelliJ Platform's EditorModificationUtilEx: text edits at an editor's caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public class EditorModificationUtilEx {
    /** Inserts the text at the caret (over the selection, if any) and puts the caret after it; returns that offset. */
    public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s) {
        SelectionModel selection = editor.getSelectionModel();
        int start = selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();
        int end = selection.hasSelection() ? selection.getSelectionEnd() : start;
        editor.getDocument().replaceString(start, end, s);
        selection.removeSelection();
        editor.getCaretModel().moveToOffset(start + s.length());
        return start + s.length();
    }
}
