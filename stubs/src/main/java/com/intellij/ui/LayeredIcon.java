// Stand-in for the IntelliJ Platform's LayeredIcon: icons painted on top of each other, each with an offset.
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import java.awt.Component;
import java.awt.Graphics;

public class LayeredIcon implements Icon {
    public static final Icon ADD_WITH_DROPDOWN = create(AllIcons.General.Add, AllIcons.General.Dropdown);
    private final Icon[] myIcons;
    private final int[] myX;
    private final int[] myY;

    public LayeredIcon(int layerCount) {
        myIcons = new Icon[layerCount];
        myX = new int[layerCount];
        myY = new int[layerCount];
    }

    public LayeredIcon(@NotNull Icon... icons) {
        this(icons.length);
        for (int i = 0; i < icons.length; i++) setIcon(icons[i], i);
    }

    public static @NotNull LayeredIcon create(@Nullable Icon backgroundIcon, @Nullable Icon foregroundIcon) {
        LayeredIcon icon = new LayeredIcon(2);
        icon.setIcon(backgroundIcon, 0);
        icon.setIcon(foregroundIcon, 1);
        return icon;
    }

    public void setIcon(@Nullable Icon icon, int layer) { setIcon(icon, layer, 0, 0); }

    public void setIcon(@Nullable Icon icon, int layer, int hShift, int vShift) {
        myIcons[layer] = icon;
        myX[layer] = hShift;
        myY[layer] = vShift;
    }

    /** Places the layer at a side or corner (a SwingConstants position) of the icons already set. */
    public void setIcon(@Nullable Icon icon, int layer, int constraint) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < myIcons.length; i++) {
            if (i == layer || myIcons[i] == null) continue;
            width = Math.max(width, myX[i] + myIcons[i].getIconWidth());
            height = Math.max(height, myY[i] + myIcons[i].getIconHeight());
        }
        int w = icon == null ? 0 : icon.getIconWidth();
        int h = icon == null ? 0 : icon.getIconHeight();
        int x;
        int y;
        switch (constraint) {
            case SwingConstants.NORTH -> { x = (width - w) / 2; y = 0; }
            case SwingConstants.NORTH_EAST -> { x = width - w; y = 0; }
            case SwingConstants.EAST -> { x = width - w; y = (height - h) / 2; }
            case SwingConstants.SOUTH_EAST -> { x = width - w; y = height - h; }
            case SwingConstants.SOUTH -> { x = (width - w) / 2; y = height - h; }
            case SwingConstants.SOUTH_WEST -> { x = 0; y = height - h; }
            case SwingConstants.WEST -> { x = 0; y = (height - h) / 2; }
            case SwingConstants.NORTH_WEST -> { x = 0; y = 0; }
            default -> { x = (width - w) / 2; y = (height - h) / 2; }
        }
        setIcon(icon, layer, Math.max(0, x), Math.max(0, y));
    }

    public @Nullable Icon getIcon(int layer) { return myIcons[layer]; }

    public Icon @NotNull [] getAllLayers() { return myIcons.clone(); }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myX[i], y + myY[i]);
    }

    @Override
    public int getIconWidth() {
        int width = 0;
        for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) width = Math.max(width, myX[i] + myIcons[i].getIconWidth());
        return width;
    }

    @Override
    public int getIconHeight() {
        int height = 0;
        for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) height = Math.max(height, myY[i] + myIcons[i].getIconHeight());
        return height;
    }
}
