// Stand-in for the IntelliJ Platform's IconManager: combines icons (layers, badges).
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class IconManager {
    private static final IconManager INSTANCE = new IconManager();

    public static @NotNull IconManager getInstance() { return INSTANCE; }

    /** The icon at the path in the loader's resources (a blank one where there is none); the cache key and flags are not used here. */
    public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
        return com.intellij.openapi.util.IconLoader.getIcon(path.startsWith("/") ? path.substring(1) : path, classLoader);
    }

    public @NotNull Icon createLayered(@NotNull Icon... icons) { return new LayeredIcon(icons); }

    public @NotNull com.intellij.ui.icons.RowIcon createRowIcon(@NotNull Icon... icons) { return new RowIcon(icons); }

    /** The icon with a small dot of the colour in its corner. */
    public @NotNull Icon withIconBadge(@NotNull Icon icon, @NotNull Color color) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                icon.paintIcon(c, g, x, y);
                int d = Math.max(4, icon.getIconWidth() / 3);
                g.setColor(color);
                g.fillOval(x + icon.getIconWidth() - d, y, d, d);
            }

            @Override public int getIconWidth() { return icon.getIconWidth(); }

            @Override public int getIconHeight() { return icon.getIconHeight(); }
        };
    }
}
