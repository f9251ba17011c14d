// Stand-in for the IntelliJ Platform's SelectionModel.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.Nullable;

public interface SelectionModel {
    int getSelectionStart();

    int getSelectionEnd();

    @Nullable String getSelectedText();

    boolean hasSelection();

    void setSelection(int startOffset, int endOffset);

    void removeSelection();

    void selectLineAtCaret();

    void selectWordAtCaret(boolean honorCamelWordsSettings);
}
