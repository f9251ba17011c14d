// Stand-in for the IntelliJ Platform's RoundedLineBorder: a line border with round corners.
package com.intellij.ui;

import javax.swing.border.LineBorder;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class RoundedLineBorder extends LineBorder {
    private final int myArcSize;

    public RoundedLineBorder(Color color) { this(color, 1); }

    public RoundedLineBorder(Color color, int arcSize) { this(color, arcSize, 1); }

    public RoundedLineBorder(Color color, int arcSize, int thickness) {
        super(color, thickness, true);
        myArcSize = arcSize;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(getLineColor());
        for (int i = 0; i < getThickness(); i++) g.drawRoundRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1, myArcSize, myArcSize);
    }
}
