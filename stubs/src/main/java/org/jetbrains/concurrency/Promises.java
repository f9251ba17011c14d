// Stand-in for the IntelliJ Platform's Promises helpers.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Promises {
    private Promises() {
    }

    public static @NotNull RuntimeException createError(@NotNull String error, boolean log) {
        // The log flag is ignored here, whereas the platform returns a MessageError that carries
        // it.
        return new RuntimeException(error);
    }

    public static <T> @NotNull Promise<T> resolvedPromise(@Nullable T result) {
        AsyncPromise<T> promise = new AsyncPromise<>();
        promise.setResult(result);
        return promise;
    }

    public static <T> @NotNull Promise<T> rejectedPromise(@NotNull Throwable error) {
        AsyncPromise<T> promise = new AsyncPromise<>();
        promise.setError(error);
        return promise;
    }
}
