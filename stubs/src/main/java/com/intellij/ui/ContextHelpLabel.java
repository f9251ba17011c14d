// Stand-in for the IntelliJ Platform's ContextHelpLabel: a small help icon whose tooltip holds the help text.
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.HelpTooltip;
import com.intellij.ui.components.JBLabel;

public class ContextHelpLabel extends JBLabel {
    public ContextHelpLabel(String title, String description) {
        super(AllIcons.General.ContextHelp);
        setToolTipText(title == null || title.isEmpty() ? description : "<html><b>" + title + "</b><br>" + description + "</html>");
    }

    public static ContextHelpLabel create(String description) { return new ContextHelpLabel("", description); }

    public static ContextHelpLabel create(String title, String description) { return new ContextHelpLabel(title, description); }

    /** A help icon whose click runs the link action. */
    public static ContextHelpLabel createWithLink(String title, String description, String linkText, Runnable linkAction) {
        HelpTooltip tooltip = new HelpTooltip().setTitle(title).setDescription(description).setLink(linkText, linkAction);
        ContextHelpLabel label = createFromTooltip(tooltip);
        label.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        label.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) { linkAction.run(); }
        });
        return label;
    }

    public static ContextHelpLabel createFromTooltip(HelpTooltip tooltip) {
        ContextHelpLabel label = new ContextHelpLabel("", "");
        tooltip.installOn(label);
        return label;
    }
}
