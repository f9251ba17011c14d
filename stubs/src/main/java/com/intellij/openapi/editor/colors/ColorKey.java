// Stand-in for the IntelliJ Platform's ColorKey: a named color of a color scheme.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ColorKey implements Comparable<ColorKey> {
    private static final Map<String, ColorKey> keys = new ConcurrentHashMap<>();
    private final String name;
    private final Color defaultColor;

    private ColorKey(@NotNull String name, @Nullable Color defaultColor) {
        this.name = name;
        this.defaultColor = defaultColor;
    }

    public static @NotNull ColorKey find(@NotNull String name) {
        return keys.computeIfAbsent(name, n -> new ColorKey(n, null));
    }

    public static @NotNull ColorKey createColorKey(@NotNull String name) {
        return find(name);
    }

    public static @NotNull ColorKey createColorKey(@NotNull String name, @Nullable Color defaultColor) {
        return keys.computeIfAbsent(name, n -> new ColorKey(n, defaultColor));
    }

    public @NotNull String getExternalName() {
        return name;
    }

    public @Nullable Color getDefaultColor() {
        return defaultColor;
    }

    @Override
    public int compareTo(ColorKey o) {
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
