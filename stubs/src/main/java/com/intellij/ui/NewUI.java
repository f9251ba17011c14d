// Stand-in for the IntelliJ Platform's NewUI: whether the new UI is on (it is not, here).
package com.intellij.ui;

public final class NewUI {
    private NewUI() { }

    /**
     * This stub always gives false, whereas the platform reports whether the new UI is turned on.
     */
    public static boolean isEnabled() { return false; }
}
