/*
 * Paints a button with a filled circle behind its normal content while the mouse is over it or it
 * is pressed. Rollover tracking is switched on when the UI is installed, and paint draws the
 * circle before the standard button painting.
 */
package com.telsaria.ampintellij.ui.dialog;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Look of the dialogs' round settings (gear) button: a round background while the mouse is over
 * it or it is pressed.
 */
public class ConfigureButtonUI extends BasicButtonUI {

    public static ComponentUI createUI() {
        return new ConfigureButtonUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // Without rollover enabled the model never reports rollover, so the circle would appear
        // only on press.
        if (c instanceof AbstractButton button) {
            button.setRolloverEnabled(true);
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        if (c instanceof AbstractButton button
                && (button.getModel().isRollover() || button.getModel().isPressed())) {
            // Drawn on a copy of the graphics so the antialiasing hint and the colour don't carry
            // over into the label and icon painted afterwards.
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(UIManager.getColor("Button.shadow"));
                // The diameter is the shorter side minus 2, centred. For example, a 24x20 button
                // gets an 18-pixel circle at (3, 1).
                int size = Math.min(c.getWidth(), c.getHeight()) - 2;
                g2.fillOval((c.getWidth() - size) / 2, (c.getHeight() - size) / 2, size, size);
            } finally {
                g2.dispose();
            }
        }
        // Painted last so the icon and text appear over the circle.
        super.paint(g, c);
    }
}
