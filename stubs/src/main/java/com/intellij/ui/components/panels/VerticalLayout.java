// Stand-in for the IntelliJ Platform's VerticalLayout: components top to bottom, as wide as the container, with a gap.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class VerticalLayout implements LayoutManager2 {
    public static final String TOP = "TOP";
    public static final String BOTTOM = "BOTTOM";
    public static final String CENTER = "CENTER";
    public static final String FILL = "FILL";
    private final int myGap;

    public VerticalLayout(int gap) { myGap = gap; }

    /**
     * The alignment is ignored here, and every component is stretched to the container's width.
     */
    public VerticalLayout(int gap, int alignment) { this(gap); }

    /**
     * Constraints are dropped, so TOP, CENTER and BOTTOM components all stack from the top, unlike
     * the platform's layout, which places each group at its own edge.
     */
    @Override public void addLayoutComponent(Component comp, Object constraints) { }

    @Override public void addLayoutComponent(String name, Component comp) { }

    @Override public void removeLayoutComponent(Component comp) { }

    @Override public float getLayoutAlignmentX(Container target) { return 0.5f; }

    @Override public float getLayoutAlignmentY(Container target) { return 0.5f; }

    @Override public void invalidateLayout(Container target) { }

    @Override public Dimension maximumLayoutSize(Container target) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }

    @Override public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int width = 0, height = 0, count = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height;
            count++;
        }
        return new Dimension(width + in.left + in.right, height + Math.max(0, count - 1) * myGap + in.top + in.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int y = in.top;
        int width = parent.getWidth() - in.left - in.right;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            int h = c.getPreferredSize().height;
            c.setBounds(in.left, y, width, h);
            y += h + myGap;
        }
    }
}
