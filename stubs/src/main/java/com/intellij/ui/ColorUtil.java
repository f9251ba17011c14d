// Stand-in for the IntelliJ Platform's ColorUtil: colour conversions.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public final class ColorUtil {
    private ColorUtil() { }

    public static @NotNull String toHex(@NotNull Color c) { return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue()); }

    public static @NotNull String toHtmlColor(@NotNull Color c) { return "#" + toHex(c); }

    public static @NotNull Color fromHex(@NotNull String str) { return Color.decode(str.startsWith("#") ? str : "#" + str); }

    public static @NotNull Color withAlpha(@NotNull Color c, double alpha) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) Math.round(255 * alpha));
    }

    public static boolean isDark(@NotNull Color c) { return (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000 < 128; }

    public static @NotNull Color mix(@NotNull Color a, @NotNull Color b, double balance) {
        double t = Math.max(0, Math.min(1, balance));
        return new Color((int) (a.getRed() * (1 - t) + b.getRed() * t), (int) (a.getGreen() * (1 - t) + b.getGreen() * t),
                (int) (a.getBlue() * (1 - t) + b.getBlue() * t));
    }
}
