// Stand-in for the IntelliJ Platform's DarculaUIUtil: colours of focus and error outlines.
package com.intellij.ide.ui.laf.darcula;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;

public final class DarculaUIUtil {
    private DarculaUIUtil() { }

    public static Color getOutlineColor(boolean enabled, boolean focused) {
        // The colours are fixed here, while the platform takes them from the theme.
        return !enabled ? UIUtil.getInactiveTextColor() : focused ? new Color(0x97C3F3) : JBColor.border();
    }
}
