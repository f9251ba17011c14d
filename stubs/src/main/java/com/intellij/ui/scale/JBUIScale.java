// Stand-in for the IntelliJ Platform's JBUIScale: UI scaling (a scale of one here).
package com.intellij.ui.scale;

import javax.swing.Icon;

public final class JBUIScale {
    private JBUIScale() { }

    /**
     * Returns the value unchanged; the platform multiplies it by the user scale factor.
     */
    public static int scale(int value) { return value; }

    public static float scale(float value) { return value; }

    public static <T extends Icon> T scaleIcon(T icon) { return icon; }

    public static float sysScale() { return 1f; }
}
