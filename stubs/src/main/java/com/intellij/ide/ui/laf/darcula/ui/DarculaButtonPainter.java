// Stand-in for the IntelliJ Platform's DarculaButtonPainter: the border painted around buttons.
package com.intellij.ide.ui.laf.darcula.ui;

import com.intellij.ui.JBColor;

import javax.swing.border.Border;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

public class DarculaButtonPainter implements Border {
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(JBColor.border());
        // This stub draws a plain rounded outline, while the platform's painter also shows focus
        // and state.
        g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
    }

    @Override public Insets getBorderInsets(Component c) { return new Insets(3, 3, 3, 3); }

    @Override public boolean isBorderOpaque() { return false; }
}
