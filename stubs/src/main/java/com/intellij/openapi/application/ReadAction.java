// Stand-in for the IntelliJ Platform's ReadAction: code run under the read lock.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.NonBlockingReadActionImpl;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;

public final class ReadAction {
    private ReadAction() {
    }

    public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
        compute(() -> {
            action.run();
            return null;
        });
    }

    public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
        return ApplicationManager.getApplication().runReadAction(action);
    }

    public static <T> @NotNull NonBlockingReadAction<T> nonBlocking(@NotNull Callable<? extends T> task) {
        return new NonBlockingReadActionImpl<>(task);
    }

    public static @NotNull NonBlockingReadAction<Void> nonBlocking(@NotNull Runnable task) {
        return new NonBlockingReadActionImpl<>(() -> {
            task.run();
            return null;
        });
    }
}
