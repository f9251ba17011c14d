// Stand-in for the IntelliJ Platform's ScreenReader: whether a screen reader is in use (no).
package com.intellij.util.ui.accessibility;

public final class ScreenReader {
    private ScreenReader() { }

    /**
     * This is fixed at false; the platform reports whether screen reader support is turned on.
     */
    public static boolean isActive() { return false; }
}
