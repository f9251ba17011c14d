// Stand-in for the IntelliJ Platform's IconLoader: icons read from the class path; an empty icon where none is found.
package com.intellij.openapi.util;

import com.intellij.util.ui.EmptyIcon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

public final class IconLoader {
    private IconLoader() {
    }

    public static @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) {
        Icon icon = findIcon(path, aClass.getClassLoader());
        return icon != null ? icon : EmptyIcon.create(16);
    }

    public static @NotNull Icon getIcon(@NotNull String path, @NotNull ClassLoader classLoader) {
        Icon icon = findIcon(path, classLoader);
        return icon != null ? icon : EmptyIcon.create(16);
    }

    public static @Nullable Icon findIcon(@NotNull String path, @Nullable ClassLoader classLoader) {
        ClassLoader loader = classLoader != null ? classLoader : IconLoader.class.getClassLoader();
        String resource = path.startsWith("/") ? path.substring(1) : path;
        URL url = loader.getResource(resource);
        // SVG is not rendered here: a missing .svg path is retried as the .png beside it, and a
        // found .svg still gives null, whereas the platform loads SVG icons.
        if (url == null && resource.endsWith(".svg")) {
            url = loader.getResource(resource.substring(0, resource.length() - 4) + ".png");
        }
        return url == null || url.getPath().endsWith(".svg") ? null : new ImageIcon(url);
    }

    public static @Nullable Icon findIcon(@NotNull String path, @NotNull Class<?> aClass) {
        return findIcon(path, aClass.getClassLoader());
    }

    /**
     * scaleContext is ignored, and the image keeps the icon's own size, while the platform scales
     * for the given context.
     */
    public static @NotNull Image toImage(@NotNull Icon icon, @Nullable Object scaleContext) {
        if (icon instanceof ImageIcon) return ((ImageIcon) icon).getImage();
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }
}
