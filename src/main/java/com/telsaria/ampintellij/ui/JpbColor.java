/*
 * Shared colors, each a JBColor, which picks the light or dark value for the current IDE theme.
 */
package com.telsaria.ampintellij.ui;

import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;

import java.awt.Color;

/**
 * Global color set
 * based on {@link Color}
 */
public interface JpbColor {

    /**
     * A lighter custom red in the light theme and the Darcula red in the dark one.
     */
    Color RED = new JBColor(new Color(255, 100, 100), DarculaColors.RED);

    Color BLUE = JBColor.BLUE;
    Color WHITE = JBColor.WHITE;
    Color BLACK = JBColor.BLACK;
    Color GRAY = JBColor.GRAY;
    Color LIGHT_GRAY = JBColor.LIGHT_GRAY;
    Color DARK_GRAY = JBColor.DARK_GRAY;

    Color PINK = JBColor.PINK;
    Color ORANGE = JBColor.ORANGE;
    /**
     * YELLOW and GREEN use the same value in both themes.
     */
    Color YELLOW = new JBColor(new Color(138, 138, 0), new Color(138, 138, 0));
    Color GREEN = new JBColor(new Color(98, 150, 85), new Color(98, 150, 85));
    Color MAGENTA = JBColor.MAGENTA;
    Color CYAN = JBColor.CYAN;
}
