// Stand-in for the IntelliJ Platform's HintUtil: hint colors and labels.
package com.intellij.codeInsight.hint;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Color;

public final class HintUtil {
    private HintUtil() {
    }

    /**
     * Colors are fixed here; the IntelliJ Platform takes them from the current theme.
     */
    public static Color getWarningColor() {
        return new Color(0xFF, 0xF8, 0xC7);
    }

    public static Color getInformationColor() {
        return new Color(0xF7, 0xF7, 0xF7);
    }

    public static Color getErrorColor() {
        return new Color(0xF5, 0xE6, 0xE7);
    }

    public static JComponent createWarningLabel(String text) {
        JLabel label = new JLabel(text);
        label.setOpaque(true);
        label.setBackground(getWarningColor());
        return label;
    }

    public static JComponent createInformationLabel(String text) {
        JLabel label = new JLabel(text);
        label.setOpaque(true);
        label.setBackground(getInformationColor());
        return label;
    }
}
