// Stand-in for the IntelliJ Platform's EmptyIcon: a blank icon of a given size.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class EmptyIcon implements Icon {
    public static final Icon ICON_16 = new EmptyIcon(16, 16);
    public static final Icon ICON_0 = new EmptyIcon(0, 0);
    private final int width, height;

    protected EmptyIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static EmptyIcon create(int size) { return new EmptyIcon(size, size); }

    public static EmptyIcon create(int width, int height) { return new EmptyIcon(width, height); }

    public static EmptyIcon create(Icon base) { return new EmptyIcon(base.getIconWidth(), base.getIconHeight()); }

    @Override public void paintIcon(Component c, Graphics g, int x, int y) { }

    @Override public int getIconWidth() { return width; }

    @Override public int getIconHeight() { return height; }
}
