// Stand-in for the IntelliJ Platform's TaskCancellation: whether a progress task may be cancelled.
package com.intellij.platform.ide.progress;

import org.jetbrains.annotations.NotNull;

public final class TaskCancellation {
    private static final TaskCancellation CANCELLABLE = new TaskCancellation(true);
    private static final TaskCancellation NON_CANCELLABLE = new TaskCancellation(false);
    private final boolean cancellable;

    private TaskCancellation(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public static @NotNull TaskCancellation cancellable() {
        // Always one shared instance; the platform's cancellable result can also take button and
        // tooltip text.
        return CANCELLABLE;
    }

    public static @NotNull TaskCancellation nonCancellable() {
        return NON_CANCELLABLE;
    }

    public boolean isCancellable() {
        return cancellable;
    }
}
