// Stand-in for the IntelliJ Platform's WriteAction: code run under the write lock.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class WriteAction {
    private WriteAction() {
    }

    public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
        compute(() -> {
            action.run();
            return null;
        });
    }

    public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
        return ApplicationManager.getApplication().runWriteAction(action);
    }

    /**
     * Runs on the calling thread; the platform moves it to the event thread and waits.
     */
    public static <E extends Throwable> void runAndWait(@NotNull ThrowableRunnable<E> action) throws E {
        run(action);
    }

    public static <T, E extends Throwable> T computeAndWait(@NotNull ThrowableComputable<T, E> action) throws E {
        return compute(action);
    }
}
