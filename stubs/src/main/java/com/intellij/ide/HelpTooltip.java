// Stand-in for the IntelliJ Platform's HelpTooltip: a rich tooltip (title, description, link) put on a component.
package com.intellij.ide;

import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;

public class HelpTooltip {
    public enum Alignment { RIGHT, BOTTOM, HELP_BUTTON, CURSOR }

    private String title;
    private String description;
    private String linkText;
    private Runnable linkAction;
    private Alignment location = Alignment.CURSOR;
    private boolean neverHideOnTimeout;

    public HelpTooltip setTitle(String title) { this.title = title; return this; }

    public HelpTooltip setDescription(String description) { this.description = description; return this; }

    public HelpTooltip setLink(String linkText, Runnable linkAction) {
        this.linkText = linkText;
        this.linkAction = linkAction;
        return this;
    }

    public HelpTooltip setLocation(Alignment alignment) { location = alignment; return this; }

    public HelpTooltip setNeverHideOnTimeout(boolean neverHide) { neverHideOnTimeout = neverHide; return this; }

    public Runnable getLinkAction() { return linkAction; }

    /** The tooltip as HTML text. */
    public String toHtml() {
        StringBuilder sb = new StringBuilder("<html>");
        if (title != null) sb.append("<b>").append(title).append("</b>");
        if (description != null) sb.append(title != null ? "<br>" : "").append(description);
        if (linkText != null) sb.append("<br><a href=''>").append(linkText).append("</a>");
        return sb.append("</html>").toString();
    }

    public void installOn(JComponent component) {
        // A plain Swing tooltip, so the link cannot be clicked and the location and timeout
        // settings do nothing, unlike the platform's popup.
        component.setToolTipText(toHtml());
        component.putClientProperty(HelpTooltip.class, this);
    }

    public static void dispose(JComponent component) {
        component.setToolTipText(null);
        component.putClientProperty(HelpTooltip.class, null);
    }

    public static void hide(JComponent component) { }

    /** Ties the owner's tooltip to a popup: the tooltip is not shown while the popup is visible. */
    public static void setMasterPopup(@NotNull Component owner, @Nullable JBPopup master) {
        if (owner instanceof JComponent component) {
            component.putClientProperty(MASTER_POPUP, master);
            // Only cleared once, and only if the popup is already visible; the text is not
            // restored when the popup closes.
            if (master != null && master.isVisible()) component.setToolTipText(null);
        }
    }

    private static final String MASTER_POPUP = "HelpTooltip.masterPopup";
}
