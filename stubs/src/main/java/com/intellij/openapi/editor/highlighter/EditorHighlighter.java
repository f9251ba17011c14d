// Stand-in for the IntelliJ Platform's EditorHighlighter: the tokens of an editor's text and their colors.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.DocumentListener;
import org.jetbrains.annotations.NotNull;

public interface EditorHighlighter extends DocumentListener {
    @NotNull HighlighterIterator createIterator(int startOffset);

    void setText(@NotNull CharSequence text);

    void setColorScheme(@NotNull EditorColorsScheme scheme);
}
