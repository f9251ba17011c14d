// Stand-in for the IntelliJ Platform's TextAttributesKey: a named text style, falling back to another key.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAttributesKey implements Comparable<TextAttributesKey> {
    public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
    private static final Map<String, TextAttributesKey> keys = new ConcurrentHashMap<>();

    private final String name;
    private final TextAttributes defaultAttributes;
    private final TextAttributesKey fallbackAttributeKey;

    private TextAttributesKey(@NotNull String name, @Nullable TextAttributes defaultAttributes,
                              @Nullable TextAttributesKey fallbackAttributeKey) {
        this.name = name;
        this.defaultAttributes = defaultAttributes;
        this.fallbackAttributeKey = fallbackAttributeKey;
    }

    public static @NotNull TextAttributesKey find(@NotNull String externalName) {
        return keys.computeIfAbsent(externalName, n -> new TextAttributesKey(n, null, null));
    }

    public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
        return find(externalName);
    }

    public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName,
                                                                     @Nullable TextAttributesKey fallbackAttributeKey) {
        return keys.computeIfAbsent(externalName, n -> new TextAttributesKey(n, null, fallbackAttributeKey));
    }

    public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName,
                                                                     @Nullable TextAttributes defaultAttributes) {
        return keys.computeIfAbsent(externalName, n -> new TextAttributesKey(n, defaultAttributes, null));
    }

    public @NotNull String getExternalName() {
        return name;
    }

    /** The key's own attributes, else its fallback's, else empty ones. */
    public TextAttributes getDefaultAttributes() {
        if (defaultAttributes != null) return defaultAttributes;
        return fallbackAttributeKey != null ? fallbackAttributeKey.getDefaultAttributes() : new TextAttributes();
    }

    public @Nullable TextAttributesKey getFallbackAttributeKey() {
        return fallbackAttributeKey;
    }

    @Override
    public int compareTo(TextAttributesKey o) {
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
