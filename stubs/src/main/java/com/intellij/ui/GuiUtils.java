// Stand-in for the IntelliJ Platform's GuiUtils: Swing sizing helpers.
package com.intellij.ui;

import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.FontMetrics;

public final class GuiUtils {
    private GuiUtils() { }

    public static Dimension getSizeByChars(int charCount, JComponent comp) {
        Dimension size = comp.getPreferredSize();
        FontMetrics fm = comp.getFontMetrics(comp.getFont());
        size.width = fm.charWidth('a') * charCount;
        return size;
    }
}
