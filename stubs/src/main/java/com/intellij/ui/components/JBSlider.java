// Stand-in for the IntelliJ Platform's JBSlider: a plain JSlider.
package com.intellij.ui.components;

import javax.swing.JSlider;

public class JBSlider extends JSlider {
    public JBSlider() { super(); }

    public JBSlider(int min, int max) { super(min, max); }

    public JBSlider(int orientation, int min, int max, int value) { super(orientation, min, max, value); }
}
