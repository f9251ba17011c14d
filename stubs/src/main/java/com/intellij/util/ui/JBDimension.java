// Stand-in for the IntelliJ Platform's JBDimension: a plain AWT dimension (no scaling here).
package com.intellij.util.ui;

import java.awt.Dimension;

public class JBDimension extends Dimension {
    public JBDimension(int width, int height) { super(width, height); }

    public JBDimension(int width, int height, boolean preScaled) { super(width, height); }

    public static JBDimension create(Dimension from) { return new JBDimension(from.width, from.height); }

    public JBDimension withWidth(int width) { return new JBDimension(width, height); }

    public JBDimension withHeight(int height) { return new JBDimension(width, height); }
}
