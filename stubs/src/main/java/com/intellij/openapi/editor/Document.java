// Stand-in for the IntelliJ Platform's Document: the editable text of a file or an editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface Document extends UserDataHolder {
    @NotNull String getText();

    default @NotNull String getText(@NotNull TextRange range) {
        return range.substring(getText());
    }

    @NotNull CharSequence getCharsSequence();

    @NotNull CharSequence getImmutableCharSequence();

    int getTextLength();

    int getLineCount();

    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    void insertString(int offset, @NotNull CharSequence s);

    void deleteString(int startOffset, int endOffset);

    void replaceString(int startOffset, int endOffset, @NotNull CharSequence s);

    void setText(@NotNull CharSequence text);

    boolean isWritable();

    void setReadOnly(boolean isReadOnly);

    default boolean isReadOnly() {
        return !isWritable();
    }

    /** Length of the line break after the line: 1, or 0 for the last line. */
    default int getLineSeparatorLength(int line) {
        return line < getLineCount() - 1 ? 1 : 0;
    }

    long getModificationStamp();

    void addDocumentListener(@NotNull DocumentListener listener);

    void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable);

    void removeDocumentListener(@NotNull DocumentListener listener);

    @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset);

    @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset, boolean surviveOnExternalChange);
}
