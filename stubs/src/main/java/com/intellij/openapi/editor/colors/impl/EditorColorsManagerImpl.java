// Stand-in for the IntelliJ Platform's color scheme manager: a light and a dark scheme of plain Swing colors.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.APP)
public final class EditorColorsManagerImpl extends EditorColorsManager {
    private final Map<String, EditorColorsScheme> schemes = new LinkedHashMap<>();
    private EditorColorsScheme global;

    public EditorColorsManagerImpl() {
        // Only these two fixed schemes exist here; the IntelliJ Platform loads its schemes from
        // bundled and user scheme files.
        schemes.put(EditorColorsScheme.DEFAULT_SCHEME_NAME, new Scheme(EditorColorsScheme.DEFAULT_SCHEME_NAME, Color.WHITE, Color.BLACK));
        schemes.put("Darcula", new Scheme("Darcula", new Color(0x2B2B2B), new Color(0xA9B7C6)));
        global = schemes.get(EditorColorsScheme.DEFAULT_SCHEME_NAME);
    }

    @Override
    public synchronized @NotNull EditorColorsScheme getGlobalScheme() {
        return global;
    }

    @Override
    public synchronized void setGlobalScheme(@Nullable EditorColorsScheme scheme) {
        global = scheme == null ? schemes.get(EditorColorsScheme.DEFAULT_SCHEME_NAME) : scheme;
    }

    @Override
    public synchronized EditorColorsScheme getScheme(@NotNull String schemeName) {
        return schemes.get(schemeName);
    }

    @Override
    public synchronized EditorColorsScheme @NotNull [] getAllSchemes() {
        return schemes.values().toArray(new EditorColorsScheme[0]);
    }

    @Override
    public boolean isDarkEditor() {
        Color background = getGlobalScheme().getDefaultBackground();
        return (background.getRed() + background.getGreen() + background.getBlue()) / 3 < 128;
    }

    private static final class Scheme implements EditorColorsScheme {
        private final String name;
        private final Color background;
        private final Color foreground;
        private final Map<ColorKey, Color> colors = new ConcurrentHashMap<>();
        private final Map<TextAttributesKey, TextAttributes> attributes = new ConcurrentHashMap<>();

        Scheme(String name, Color background, Color foreground) {
            this.name = name;
            this.background = background;
            this.foreground = foreground;
        }

        @Override
        public @NotNull String getName() {
            return name;
        }

        @Override
        public Color getColor(@NotNull ColorKey key) {
            Color color = colors.get(key);
            return color != null ? color : key.getDefaultColor();
        }

        @Override
        public void setColor(@NotNull ColorKey key, @Nullable Color color) {
            if (color == null) colors.remove(key);
            else colors.put(key, color);
        }

        @Override
        public TextAttributes getAttributes(@NotNull TextAttributesKey key) {
            for (TextAttributesKey k = key; k != null; k = k.getFallbackAttributeKey()) {
                TextAttributes own = attributes.get(k);
                if (own != null) return own;
                if (k.getDefaultAttributes() != null) return k.getDefaultAttributes();
            }
            return new TextAttributes();
        }

        @Override
        public void setAttributes(@NotNull TextAttributesKey key, @Nullable TextAttributes value) {
            if (value == null) attributes.remove(key);
            else attributes.put(key, value);
        }

        @Override
        public @NotNull Color getDefaultBackground() {
            return background;
        }

        @Override
        public @NotNull Color getDefaultForeground() {
            return foreground;
        }

        @Override
        public @NotNull String getEditorFontName() {
            // The font name and size are fixed here, while the IntelliJ Platform takes them from
            // the scheme's font settings.
            return java.awt.Font.MONOSPACED;
        }

        @Override
        public int getEditorFontSize() {
            return 13;
        }
    }
}
