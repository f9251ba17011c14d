// Stand-in for the IntelliJ Platform's ImageUtil: image conversions.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class ImageUtil {
    private ImageUtil() { }

    public static @NotNull BufferedImage toBufferedImage(@NotNull Image image) { return toBufferedImage(image, false); }

    public static @NotNull BufferedImage toBufferedImage(@NotNull Image image, boolean inUserSize) {
        if (image instanceof BufferedImage b) return b;
        BufferedImage result = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }

    public static @NotNull Image scaleImage(@NotNull Image image, double scale) {
        if (scale == 1.0) return image;
        int w = (int) Math.round(image.getWidth(null) * scale);
        int h = (int) Math.round(image.getHeight(null) * scale);
        return image.getScaledInstance(Math.max(1, w), Math.max(1, h), Image.SCALE_SMOOTH);
    }

    public static @NotNull BufferedImage createImage(int width, int height, int type) { return new BufferedImage(width, height, type); }
}
