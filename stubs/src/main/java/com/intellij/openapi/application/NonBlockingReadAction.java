// Stand-in for the IntelliJ Platform's NonBlockingReadAction: a read action run off the EDT, result handed to the UI.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public interface NonBlockingReadAction<T> {
    @NotNull NonBlockingReadAction<T> inSmartMode(@NotNull Project project);

    @NotNull NonBlockingReadAction<T> withDocumentsCommitted(@NotNull Project project);

    @NotNull NonBlockingReadAction<T> expireWith(@NotNull Disposable parentDisposable);

    @NotNull NonBlockingReadAction<T> expireWhen(@NotNull BooleanSupplier expireCondition);

    @NotNull NonBlockingReadAction<T> finishOnUiThread(@NotNull ModalityState modality, @NotNull Consumer<? super T> uiThreadAction);

    @NotNull NonBlockingReadAction<T> wrapProgress(@NotNull ProgressIndicator progressIndicator);

    @NotNull NonBlockingReadAction<T> coalesceBy(Object @NotNull ... equality);

    @NotNull CancellablePromise<T> submit(@NotNull Executor backgroundThreadExecutor);

    T executeSynchronously();
}
