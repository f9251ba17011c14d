// Stand-in for the IntelliJ Platform's Caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Caret {
    @NotNull Editor getEditor();

    @NotNull CaretModel getCaretModel();

    int getOffset();

    void moveToOffset(int offset);

    void moveToOffset(int offset, boolean locateBeforeSoftWrap);

    void moveToLogicalPosition(@NotNull LogicalPosition pos);

    @NotNull LogicalPosition getLogicalPosition();

    @NotNull VisualPosition getVisualPosition();

    boolean hasSelection();

    int getSelectionStart();

    int getSelectionEnd();

    @Nullable String getSelectedText();

    void setSelection(int startOffset, int endOffset);

    void removeSelection();

    boolean isValid();
}
