// Stand-in for the IntelliJ Platform's MessageType: the kind of a balloon or notification (info, warning, error).
package com.intellij.openapi.ui;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;
import java.awt.Color;

public final class MessageType {
    /**
     * The colours here are fixed whatever the theme, while the platform's message types use
     * theme-dependent colours.
     */
    public static final MessageType ERROR = new MessageType(AllIcons.General.Error, new Color(0xF7E1E1), Color.BLACK);
    public static final MessageType INFO = new MessageType(AllIcons.General.Information, new Color(0xE3F0FB), Color.BLACK);
    public static final MessageType WARNING = new MessageType(AllIcons.General.Warning, new Color(0xFFF6DE), Color.BLACK);

    private final Icon icon;
    private final Color popupBackground;
    private final Color titleForeground;

    public MessageType(Icon icon, Color popupBackground, Color titleForeground) {
        this.icon = icon;
        this.popupBackground = popupBackground;
        this.titleForeground = titleForeground;
    }

    public Icon getDefaultIcon() { return icon; }

    public Color getPopupBackground() { return popupBackground; }

    public Color getTitleForeground() { return titleForeground; }

    public Color getBorderColor() { return popupBackground.darker(); }
}
