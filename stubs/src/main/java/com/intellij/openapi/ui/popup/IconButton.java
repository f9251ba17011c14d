// Stand-in for the IntelliJ Platform's IconButton: the icons and tooltip of a small inline button.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

public class IconButton extends ActiveIcon {
    private final String myTooltip;
    private final Icon myHovered;

    public IconButton(String tooltip, Icon regular, Icon hovered, Icon inactive) {
        super(regular, inactive);
        myTooltip = tooltip;
        myHovered = hovered;
    }

    public IconButton(String tooltip, Icon regular, Icon hovered) { this(tooltip, regular, hovered, regular); }

    public IconButton(String tooltip, Icon regular) { this(tooltip, regular, regular, regular); }

    public Icon getHovered() { return myHovered; }

    public String getTooltip() { return myTooltip; }
}
