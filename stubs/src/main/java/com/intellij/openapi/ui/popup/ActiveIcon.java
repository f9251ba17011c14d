// Stand-in for the IntelliJ Platform's ActiveIcon: an icon with an active and an inactive look.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class ActiveIcon implements Icon {
    private final Icon myRegular;
    private final Icon myInactive;
    private boolean myActive = true;

    public ActiveIcon(Icon icon) { this(icon, icon); }

    public ActiveIcon(Icon regular, Icon inactive) {
        myRegular = regular;
        myInactive = inactive;
    }

    public Icon getRegular() { return myRegular; }

    public Icon getInactive() { return myInactive; }

    public void setActive(boolean active) { myActive = active; }

    private Icon current() { return myActive ? myRegular : myInactive; }

    @Override public void paintIcon(Component c, Graphics g, int x, int y) { current().paintIcon(c, g, x, y); }

    @Override public int getIconWidth() { return current().getIconWidth(); }

    @Override public int getIconHeight() { return current().getIconHeight(); }
}
