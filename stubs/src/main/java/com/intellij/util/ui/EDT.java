// Stand-in for the IntelliJ Platform's EDT: facts about the Swing event thread.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

public final class EDT {
    private EDT() { }

    public static boolean isCurrentThreadEdt() { return SwingUtilities.isEventDispatchThread(); }

    public static void assertIsEdt() {
        if (!isCurrentThreadEdt()) throw new IllegalStateException("Access is allowed from the event dispatch thread only");
    }
}
