// Stand-in for the IntelliJ Platform's ActionCallback: a done-or-rejected signal with callbacks.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ActionCallback {
    public static final ActionCallback DONE = new ActionCallback().setDone();
    public static final ActionCallback REJECTED = new ActionCallback().setRejected();
    private final List<Runnable> onDone = new ArrayList<>();
    private final List<Runnable> onRejected = new ArrayList<>();
    private Boolean result;

    public synchronized @NotNull ActionCallback setDone() {
        if (result == null) {
            result = true;
            onDone.forEach(Runnable::run);
        }
        return this;
    }

    public synchronized @NotNull ActionCallback setRejected() {
        if (result == null) {
            result = false;
            onRejected.forEach(Runnable::run);
        }
        return this;
    }

    public synchronized boolean isDone() {
        return Boolean.TRUE.equals(result);
    }

    public synchronized boolean isRejected() {
        return Boolean.FALSE.equals(result);
    }

    public synchronized @NotNull ActionCallback doWhenDone(@NotNull Runnable runnable) {
        if (result == null) onDone.add(runnable);
        else if (result) runnable.run();
        return this;
    }

    public synchronized @NotNull ActionCallback doWhenRejected(@NotNull Runnable runnable) {
        if (result == null) onRejected.add(runnable);
        else if (!result) runnable.run();
        return this;
    }

    /** Runs the runnable once the callback is done or rejected, whichever comes. */
    public synchronized @NotNull ActionCallback doWhenProcessed(@NotNull Runnable runnable) {
        doWhenDone(runnable);
        doWhenRejected(runnable);
        return this;
    }
}
