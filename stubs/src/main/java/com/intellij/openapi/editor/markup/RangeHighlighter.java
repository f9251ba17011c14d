// Stand-in for the IntelliJ Platform's RangeHighlighter: a highlighted range of an editor's text.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RangeHighlighter extends RangeMarker {
    RangeHighlighter[] EMPTY_ARRAY = new RangeHighlighter[0];

    int getLayer();

    @NotNull HighlighterTargetArea getTargetArea();

    @Nullable TextAttributesKey getTextAttributesKey();

    @Nullable GutterIconRenderer getGutterIconRenderer();

    void setGutterIconRenderer(@Nullable GutterIconRenderer renderer);
}
