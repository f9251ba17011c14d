// Stand-in for the IntelliJ Platform's NamedColorUtil: named colours of the look and feel.
package com.intellij.util.ui;

import java.awt.Color;

public final class NamedColorUtil {
    private NamedColorUtil() { }

    public static Color getInactiveTextColor() { return UIUtil.getInactiveTextColor(); }

    public static Color getErrorForeground() { return UIUtil.getErrorForeground(); }
}
