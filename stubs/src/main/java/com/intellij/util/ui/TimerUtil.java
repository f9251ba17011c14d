// Stand-in for the IntelliJ Platform's TimerUtil: named Swing timers.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Timer;
import java.awt.event.ActionListener;

public final class TimerUtil {
    private TimerUtil() { }

    /**
     * The name is ignored here; the platform's timer keeps it as its `toString()`.
     */
    public static @NotNull Timer createNamedTimer(@NotNull String name, int delay, @NotNull ActionListener listener) { return new Timer(delay, listener); }

    public static @NotNull Timer createNamedTimer(@NotNull String name, int delay) { return new Timer(delay, null); }
}
