// Stand-in for the IntelliJ Platform's HorizontalLayout: components left to right with a gap, at their preferred sizes.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class HorizontalLayout implements LayoutManager2 {
    public static final String LEFT = "LEFT";
    public static final String CENTER = "CENTER";
    public static final String RIGHT = "RIGHT";
    private final int myGap;

    public HorizontalLayout(int gap) { myGap = gap; }

    /**
     * The alignment is ignored here, and every component is centred vertically.
     */
    public HorizontalLayout(int gap, int alignment) { this(gap); }

    public HorizontalLayout(int gap, int left, int right, Object fill) { this(gap); }

    /**
     * Constraints are dropped, so LEFT, CENTER and RIGHT components all go in one row from the
     * left, unlike the platform's layout, which places each group at its own side.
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
            height = Math.max(height, d.height);
            width += d.width;
            count++;
        }
        return new Dimension(width + Math.max(0, count - 1) * myGap + in.left + in.right, height + in.top + in.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int x = in.left;
        int height = parent.getHeight() - in.top - in.bottom;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            c.setBounds(x, in.top + (height - d.height) / 2, d.width, d.height);
            x += d.width + myGap;
        }
    }
}
