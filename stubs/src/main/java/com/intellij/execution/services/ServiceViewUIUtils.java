// Stand-in for the IntelliJ Platform's ServiceViewUIUtils: content UIs that look like the Services view's.
package com.intellij.execution.services;

import com.intellij.ui.content.ContentUI;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public final class ServiceViewUIUtils {
    private ServiceViewUIUtils() {}

    /** A tabbed pane with its tabs on top, for a content manager's contents. */
    public static @NotNull ContentUI getServicesAlignedTabbedPaneContentUI() {
        JTabbedPane pane = new JTabbedPane(JTabbedPane.TOP);
        // The pane never gets the manager's contents as tabs, unlike the platform's content UI,
        // which shows each one as a tab.
        return new ContentUI() {
            @Override public JComponent getComponent() { return pane; }
        };
    }
}
