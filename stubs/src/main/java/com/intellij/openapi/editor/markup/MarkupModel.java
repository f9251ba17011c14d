// Stand-in for the IntelliJ Platform's MarkupModel: the highlighters of an editor.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MarkupModel {
    @NotNull Document getDocument();

    @NotNull RangeHighlighter addRangeHighlighter(@Nullable TextAttributesKey textAttributesKey, int startOffset, int endOffset,
                                                  int layer, @NotNull HighlighterTargetArea targetArea);

    @NotNull RangeHighlighter addLineHighlighter(@Nullable TextAttributesKey textAttributesKey, int line, int layer);

    void removeHighlighter(@NotNull RangeHighlighter rangeHighlighter);

    void removeAllHighlighters();

    RangeHighlighter @NotNull [] getAllHighlighters();
}
