// Stand-in for the IntelliJ Platform's ColorizeProxyIcon: an icon painted in one colour.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public abstract class ColorizeProxyIcon implements Icon {
    private final Icon myBase;

    protected ColorizeProxyIcon(@NotNull Icon base) { myBase = base; }

    public abstract @NotNull Color getColor();

    public @NotNull Icon getBaseIcon() { return myBase; }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (getIconWidth() <= 0 || getIconHeight() <= 0) return;
        BufferedImage image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig = image.createGraphics();
        myBase.paintIcon(c, ig, 0, 0);
        ig.setComposite(AlphaComposite.SrcAtop);
        ig.setColor(getColor());
        ig.fillRect(0, 0, getIconWidth(), getIconHeight());
        ig.dispose();
        g.drawImage(image, x, y, null);
    }

    @Override public int getIconWidth() { return myBase.getIconWidth(); }

    @Override public int getIconHeight() { return myBase.getIconHeight(); }

    public static class Simple extends ColorizeProxyIcon {
        private final Color myColor;

        public Simple(@NotNull Icon base, @NotNull Color color) {
            super(base);
            myColor = color;
        }

        @Override public @NotNull Color getColor() { return myColor; }
    }
}
