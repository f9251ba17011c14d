// Stand-in for the IntelliJ Platform's EditorColorsScheme.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public interface EditorColorsScheme {
    String DEFAULT_SCHEME_NAME = "Default";

    static @NotNull String getDefaultSchemeName() {
        return DEFAULT_SCHEME_NAME;
    }

    @NotNull String getName();

    Color getColor(@NotNull ColorKey key);

    void setColor(@NotNull ColorKey key, @Nullable Color color);

    TextAttributes getAttributes(@NotNull TextAttributesKey key);

    void setAttributes(@NotNull TextAttributesKey key, @Nullable TextAttributes attributes);

    @NotNull Color getDefaultBackground();

    @NotNull Color getDefaultForeground();

    @NotNull String getEditorFontName();

    int getEditorFontSize();
}
