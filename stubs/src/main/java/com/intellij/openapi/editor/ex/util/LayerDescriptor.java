// Stand-in for the IntelliJ Platform's LayerDescriptor: the highlighter for the text of one token type of a layered
// highlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LayerDescriptor {
    private final SyntaxHighlighter layerHighlighter;
    private final String tokenSeparator;
    private final TextAttributesKey background;

    public LayerDescriptor(@NotNull SyntaxHighlighter layerHighlighter, @NotNull String tokenSeparator) {
        this(layerHighlighter, tokenSeparator, null);
    }

    public LayerDescriptor(@NotNull SyntaxHighlighter layerHighlighter, @NotNull String tokenSeparator,
                           @Nullable TextAttributesKey background) {
        this.layerHighlighter = layerHighlighter;
        this.tokenSeparator = tokenSeparator;
        this.background = background;
    }

    public @NotNull SyntaxHighlighter getLayerHighlighter() {
        return layerHighlighter;
    }

    public @NotNull String getTokenSeparator() {
        return tokenSeparator;
    }

    public @Nullable TextAttributesKey getBackgroundKey() {
        return background;
    }
}
