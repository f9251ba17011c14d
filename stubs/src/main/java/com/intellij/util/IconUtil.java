// Stand-in for the IntelliJ Platform's IconUtil: icons drawn at another size.
package com.intellij.util;

import com.intellij.icons.AllIcons;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public final class IconUtil {
    private IconUtil() {
    }

    public static @NotNull Icon getAddIcon() {
        return AllIcons.General.Add;
    }

    public static @NotNull Icon getRemoveIcon() {
        return AllIcons.General.Remove;
    }

    public static @NotNull Icon resizeSquared(@NotNull Icon icon, int size) {
        return toSize(icon, size, size);
    }

    public static @NotNull Icon toSize(@NotNull Icon icon, int width, int height) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                try {
                    g2.translate(x, y);
                    g2.scale(width / (double) Math.max(1, icon.getIconWidth()), height / (double) Math.max(1, icon.getIconHeight()));
                    icon.paintIcon(c, g2, 0, 0);
                } finally {
                    g2.dispose();
                }
            }

            @Override
            public int getIconWidth() {
                return width;
            }

            @Override
            public int getIconHeight() {
                return height;
            }
        };
    }
}
