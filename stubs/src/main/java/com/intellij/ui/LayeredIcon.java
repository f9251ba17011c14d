// Stand-in for the IntelliJ Platform's LayeredIcon: icons painted on top of each other, each with an offset.
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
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
