// Stand-in for the IntelliJ Platform's VerticalFlowLayout: lays components out top to bottom, each as wide as the container.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class VerticalFlowLayout extends FlowLayout {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;
    private final boolean fill;
    private final int vgap;
    private final int hgap;

    public VerticalFlowLayout() { this(TOP, 5, 5, true, false); }

    public VerticalFlowLayout(int alignment) { this(alignment, 5, 5, true, false); }

    public VerticalFlowLayout(int hgap, int vgap) { this(TOP, hgap, vgap, true, false); }

    public VerticalFlowLayout(boolean fillHorizontally, boolean fillVertically) { this(TOP, 5, 5, fillHorizontally, fillVertically); }

    /**
     * fillVertically is ignored in this stub, and layoutContainer always stacks from the top
     * whatever the alignment, unlike the platform layout, which honours MIDDLE, BOTTOM and
     * vertical fill.
     */
    public VerticalFlowLayout(int alignment, int hgap, int vgap, boolean fillHorizontally, boolean fillVertically) {
        super(alignment, hgap, vgap);
        this.fill = fillHorizontally;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        Insets in = target.getInsets();
        int w = 0, h = 0;
        for (Component c : target.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h += d.height + vgap;
        }
        return new Dimension(w + in.left + in.right + 2 * hgap, h + in.top + in.bottom + vgap);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) { return preferredLayoutSize(target); }

    @Override
    public void layoutContainer(Container target) {
        Insets in = target.getInsets();
        int y = in.top + vgap;
        int width = target.getWidth() - in.left - in.right - 2 * hgap;
        for (Component c : target.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            c.setBounds(in.left + hgap, y, fill ? width : Math.min(width, d.width), d.height);
            y += d.height + vgap;
        }
    }
}
