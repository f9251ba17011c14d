// Stand-in for the IntelliJ Platform's non-blocking read action: runs the task in a read action on the executor,
// unless it expired; an action submitted again with the same coalescing key cancels the earlier one.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.NonBlockingReadAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class NonBlockingReadActionImpl<T> implements NonBlockingReadAction<T> {
    private static final Map<List<Object>, AsyncPromise<?>> running = new ConcurrentHashMap<>();
    private final Callable<? extends T> task;
    private final List<BooleanSupplier> expired = new ArrayList<>();
    private Consumer<? super T> uiAction;
    private List<Object> coalesceKey;
    private ProgressIndicator progress;

    public NonBlockingReadActionImpl(@NotNull Callable<? extends T> task) {
        this.task = task;
    }

    @Override
    public @NotNull NonBlockingReadAction<T> inSmartMode(@NotNull Project project) {
        // Only adds expiry on project disposal; the platform also waits until indexing has
        // finished.
        expired.add(project::isDisposed);
        return this;
    }

    @Override
    public @NotNull NonBlockingReadAction<T> withDocumentsCommitted(@NotNull Project project) {
        // Doesn't wait for documents to be committed, unlike the platform; only project disposal
        // expires it.
        expired.add(project::isDisposed);
        return this;
    }

    @Override
    public @NotNull NonBlockingReadAction<T> expireWith(@NotNull Disposable parentDisposable) {
        expired.add(() -> Disposer.isDisposed(parentDisposable));
        return this;
    }

    @Override
    public @NotNull NonBlockingReadAction<T> expireWhen(@NotNull BooleanSupplier expireCondition) {
        expired.add(expireCondition);
        return this;
    }

    @Override
    public @NotNull NonBlockingReadAction<T> finishOnUiThread(@NotNull ModalityState modality, @NotNull Consumer<? super T> uiThreadAction) {
        // The modality is ignored and the consumer runs through a plain invokeLater.
        uiAction = uiThreadAction;
        return this;
    }

    @Override
    public @NotNull NonBlockingReadAction<T> coalesceBy(Object @NotNull ... equality) {
        coalesceKey = Arrays.asList(equality);
        return this;
    }

    @Override
    public @NotNull NonBlockingReadAction<T> wrapProgress(@NotNull ProgressIndicator progressIndicator) {
        progress = progressIndicator;
        return this;
    }

    /** The task in a read action, under the indicator given to wrapProgress if there is one. */
    private T compute() throws Exception {
        if (progress == null) return ReadAction.compute(task::call);
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        ProgressManager.getInstance().runProcess(() -> {
            try {
                result[0] = ReadAction.compute(task::call);
            } catch (Exception e) {
                failure[0] = e;
            }
        }, progress);
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    private boolean isExpired() {
        for (BooleanSupplier condition : expired) {
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    @Override
    public @NotNull CancellablePromise<T> submit(@NotNull Executor backgroundThreadExecutor) {
        AsyncPromise<T> promise = new AsyncPromise<>();
        if (coalesceKey != null) {
            AsyncPromise<?> previous = running.put(coalesceKey, promise);
            if (previous != null) previous.cancel();
        }
        backgroundThreadExecutor.execute(() -> {
            try {
                if (promise.isDone() || isExpired()) {
                    promise.cancel();
                    return;
                }
                // Holds the read lock for the whole task, so writers wait; the platform cancels
                // and restarts the task when a write action starts.
                T result = compute();
                if (uiAction == null) {
                    promise.setResult(result);
                } else {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (promise.isDone() || isExpired()) {
                            promise.cancel();
                            return;
                        }
                        uiAction.accept(result);
                        promise.setResult(result);
                    });
                }
            } catch (Throwable t) {
                promise.setError(t);
            } finally {
                if (coalesceKey != null) running.remove(coalesceKey, promise);
            }
        });
        return promise;
    }

    @Override
    public T executeSynchronously() {
        try {
            return compute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
