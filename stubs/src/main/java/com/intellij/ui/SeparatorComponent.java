// Stand-in for the IntelliJ Platform's SeparatorComponent: a one-pixel line of a colour.
package com.intellij.ui;

import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class SeparatorComponent extends JComponent {
    private final Color myColor;
    private final SeparatorOrientation myOrientation;

    public SeparatorComponent() { this(JBColor.border(), SeparatorOrientation.HORIZONTAL); }

    public SeparatorComponent(Color lineColor, SeparatorOrientation orientation) {
        myColor = lineColor;
        myOrientation = orientation;
    }

    @Override
    public Dimension getPreferredSize() { return myOrientation == SeparatorOrientation.HORIZONTAL ? new Dimension(1, 3) : new Dimension(3, 1); }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(myColor);
        if (myOrientation == SeparatorOrientation.HORIZONTAL) g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
        else g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
    }
}
