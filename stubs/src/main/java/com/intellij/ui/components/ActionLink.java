// Stand-in for the IntelliJ Platform's ActionLink: a button drawn as a link.
package com.intellij.ui.components;

import com.intellij.ui.JBColor;

import javax.swing.JButton;
import java.awt.Cursor;
import java.awt.event.ActionListener;

public class ActionLink extends JButton {
    public ActionLink() { this(""); }

    public ActionLink(String text) {
        super(text);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setOpaque(false);
        setForeground(JBColor.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setMargin(new java.awt.Insets(0, 0, 0, 0));
    }

    public ActionLink(String text, ActionListener listener) {
        this(text);
        if (listener != null) addActionListener(listener);
    }

    /**
     * Empty in this stub; the platform's ActionLink shows an external-link icon beside the text.
     */
    public void setExternalLinkIcon() { }

    /**
     * Ignored in this stub; the platform's ActionLink hides itself while it is disabled when this
     * is true.
     */
    public void setAutoHideOnDisable(boolean autoHide) { }
}
