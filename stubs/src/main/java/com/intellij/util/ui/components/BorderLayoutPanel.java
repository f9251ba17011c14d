// Stand-in for the IntelliJ Platform's BorderLayoutPanel: a JPanel with a BorderLayout and chained adds.
package com.intellij.util.ui.components;

import com.intellij.ui.components.JBPanel;

import javax.swing.JComponent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

public class BorderLayoutPanel extends JBPanel<BorderLayoutPanel> {
    public BorderLayoutPanel() { this(0, 0); }

    public BorderLayoutPanel(int hgap, int vgap) { super(new BorderLayout(hgap, vgap)); }

    public BorderLayoutPanel addToCenter(Component comp) { add(comp, BorderLayout.CENTER); return this; }

    public BorderLayoutPanel addToRight(Component comp) { add(comp, BorderLayout.EAST); return this; }

    public BorderLayoutPanel addToLeft(Component comp) { add(comp, BorderLayout.WEST); return this; }

    public BorderLayoutPanel addToTop(Component comp) { add(comp, BorderLayout.NORTH); return this; }

    public BorderLayoutPanel addToBottom(Component comp) { add(comp, BorderLayout.SOUTH); return this; }

    public BorderLayoutPanel withBackground(Color background) { setBackground(background); return this; }
}
