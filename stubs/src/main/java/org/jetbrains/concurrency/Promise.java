// Stand-in for the IntelliJ Platform's Promise: a result to come, with callbacks.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
    enum State {
        PENDING, SUCCEEDED, REJECTED
    }

    @NotNull State getState();

    default boolean isSucceeded() {
        return getState() == State.SUCCEEDED;
    }

    @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler);

    @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> rejected);

    @NotNull Promise<T> onProcessed(@NotNull Consumer<? super T> processed);

    <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done);

    @Nullable T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, java.util.concurrent.ExecutionException;
}
