// Stand-in for the IntelliJ Platform's ScrollPaneFactory: makes JBScrollPanes.
package com.intellij.ui;

import com.intellij.ui.components.JBScrollPane;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import java.awt.Component;

public final class ScrollPaneFactory {
    private ScrollPaneFactory() { }

    public static JScrollPane createScrollPane() { return new JBScrollPane(); }

    public static JScrollPane createScrollPane(Component view) { return new JBScrollPane(view); }

    public static JScrollPane createScrollPane(Component view, boolean withoutBorder) {
        JScrollPane pane = new JBScrollPane(view);
        if (withoutBorder) pane.setBorder(BorderFactory.createEmptyBorder());
        return pane;
    }

    public static JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy) { return new JBScrollPane(view, vsbPolicy, hsbPolicy); }
}
