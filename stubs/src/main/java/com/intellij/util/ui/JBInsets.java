// Stand-in for the IntelliJ Platform's JBInsets: plain AWT insets.
package com.intellij.util.ui;

import java.awt.Insets;

public class JBInsets extends Insets {
    public JBInsets(int top, int left, int bottom, int right) { super(top, left, bottom, right); }

    public static JBInsets create(int top, int left) { return new JBInsets(top, left, top, left); }

    public static JBInsets create(Insets i) { return new JBInsets(i.top, i.left, i.bottom, i.right); }

    public static JBInsets emptyInsets() { return new JBInsets(0, 0, 0, 0); }

    public int width() { return left + right; }

    public int height() { return top + bottom; }

    /**
     * Returns this; the platform returns the insets before scaling.
     */
    public JBInsets getUnscaled() { return this; }
}
