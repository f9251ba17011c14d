// Stand-in for the IntelliJ Platform's RowIcon: icons painted side by side, aligned vertically.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class RowIcon implements com.intellij.ui.icons.RowIcon {
    private final Icon[] myIcons;
    private final Alignment myAlignment;

    public RowIcon(int iconCount) { this(iconCount, Alignment.TOP); }

    public RowIcon(int iconCount, @NotNull Alignment alignment) {
        myIcons = new Icon[iconCount];
        myAlignment = alignment;
    }

    public RowIcon(Icon @NotNull ... icons) {
        this(icons.length);
        System.arraycopy(icons, 0, myIcons, 0, icons.length);
    }

    @Override public void setIcon(Icon icon, int index) { myIcons[index] = icon; }

    @Override public Icon getIcon(int index) { return myIcons[index]; }

    @Override public int getIconCount() { return myIcons.length; }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        for (Icon icon : myIcons) {
            if (icon == null) continue;
            int dy = switch (myAlignment) {
                case CENTER -> (height - icon.getIconHeight()) / 2;
                case BOTTOM -> height - icon.getIconHeight();
                default -> 0;
            };
            icon.paintIcon(c, g, x, y + dy);
            x += icon.getIconWidth();
        }
    }

    @Override
    public int getIconWidth() {
        int width = 0;
        for (Icon icon : myIcons) if (icon != null) width += icon.getIconWidth();
        return width;
    }

    @Override
    public int getIconHeight() {
        int height = 0;
        for (Icon icon : myIcons) if (icon != null) height = Math.max(height, icon.getIconHeight());
        return height;
    }
}
