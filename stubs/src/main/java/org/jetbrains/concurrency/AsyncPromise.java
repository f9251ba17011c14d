// Stand-in for the IntelliJ Platform's AsyncPromise: a promise set by its owner, over a CompletableFuture.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public class AsyncPromise<T> implements CancellablePromise<T> {
    private final CompletableFuture<T> future;

    public AsyncPromise() {
        this(new CompletableFuture<>());
    }

    private AsyncPromise(CompletableFuture<T> future) {
        this.future = future;
    }

    public boolean setResult(@Nullable T t) {
        return future.complete(t);
    }

    public boolean setError(@NotNull Throwable error) {
        return future.completeExceptionally(error);
    }

    public boolean setError(@NotNull String error) {
        return setError(Promises.createError(error, true));
    }

    @Override
    public @NotNull State getState() {
        if (!future.isDone()) return State.PENDING;
        return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
    }

    private static Throwable unwrap(Throwable t) {
        return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t;
    }

    @Override
    public @NotNull AsyncPromise<T> onSuccess(@NotNull Consumer<? super T> handler) {
        future.thenAccept(handler);
        return this;
    }

    @Override
    public @NotNull AsyncPromise<T> onError(@NotNull Consumer<? super Throwable> rejected) {
        future.whenComplete((value, error) -> {
            if (error != null) rejected.accept(unwrap(error));
        });
        return this;
    }

    @Override
    public @NotNull AsyncPromise<T> onProcessed(@NotNull Consumer<? super T> processed) {
        future.whenComplete((value, error) -> processed.accept(error == null ? value : null));
        return this;
    }

    @Override
    public <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done) {
        return new AsyncPromise<>(future.thenApply(done));
    }

    @Override
    public @Nullable T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException {
        try {
            return future.get(timeout, timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
    }

    @Override
    public void cancel() {
        future.cancel(true);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /** The future behind this promise, for the coroutine helpers. */
    public @NotNull CompletableFuture<T> asCompletableFuture() {
        return future;
    }

    static boolean isCancellation(Throwable t) {
        return unwrap(t) instanceof CancellationException;
    }
}
