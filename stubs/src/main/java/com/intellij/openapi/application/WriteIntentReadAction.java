// Stand-in for the IntelliJ Platform's WriteIntentReadAction: read access from which a write action may start.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class WriteIntentReadAction {
    private WriteIntentReadAction() {
    }

    /**
     * No lock is taken; the platform holds the write-intent lock.
     */
    public static void run(@NotNull Runnable action) {
        action.run();
    }

    public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
        action.run();
    }

    public static <T> T compute(@NotNull Computable<T> action) {
        return action.compute();
    }
}
