// Stand-in for the IntelliJ Platform's EditorEx: the editor's extended, settable side.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JScrollPane;
import java.awt.Color;
import java.awt.Cursor;

public interface EditorEx extends Editor {
    @NotNull JScrollPane getScrollPane();

    @NotNull EditorHighlighter getHighlighter();

    void setHighlighter(@NotNull EditorHighlighter highlighter);

    void setViewer(boolean isViewer);

    void setOneLineMode(boolean oneLineMode);

    void setFile(@Nullable VirtualFile file);

    default @Nullable VirtualFile getFile() {
        return getVirtualFile();
    }

    @Nullable javax.swing.border.Border getBorder();

    @NotNull com.intellij.openapi.editor.EditorGutter getGutter();

    /** A scheme that answers from the given one (the editor's own where null). */
    @NotNull EditorColorsScheme createBoundColorSchemeDelegate(@Nullable EditorColorsScheme customGlobalScheme);

    void setColorsScheme(@NotNull EditorColorsScheme scheme);

    @NotNull Color getBackgroundColor();

    void setBackgroundColor(@Nullable Color color);

    void setPlaceholder(@Nullable CharSequence text);

    void setCustomCursor(@NotNull Object requestor, @Nullable Cursor cursor);

    void setHorizontalScrollbarVisible(boolean visible);

    boolean isHorizontalScrollbarVisible();

    void setVerticalScrollbarVisible(boolean visible);

    boolean isVerticalScrollbarVisible();

    void setCaretEnabled(boolean enabled);

    void setCaretVisible(boolean visible);

    void setInsertMode(boolean val);

    void setRendererMode(boolean isRendererMode);

    void setEmbeddedIntoDialogWrapper(boolean b);
}
