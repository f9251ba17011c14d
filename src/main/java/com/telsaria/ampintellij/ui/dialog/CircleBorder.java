/*
 * Paints a JButton's border in the Darcula round help-button style. Under the Windows 10 look and
 * feel it paints nothing and gives the button a scaled 4-pixel top margin instead.
 */
package com.telsaria.ampintellij.ui.dialog;

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonPainter;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JButton;

public class CircleBorder extends DarculaButtonPainter {

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (!(c instanceof JButton)) {
            return;
        }
        JButton button = (JButton) c;
        if (UIUtil.isUnderWin10LookAndFeel()) {
            button.setMargin(JBUI.insetsTop(JBUI.scale(4)));
            return;
        }

        // The help button type is set only for the super call and then reset to null, so only this
        // border paint picks it up.
        button.putClientProperty("JButton.buttonType", "help");
        super.paintBorder(c, g, x, y, width, height);
        button.putClientProperty("JButton.buttonType", null);
    }
}
