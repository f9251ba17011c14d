// Stand-in for the IntelliJ Platform's Application.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
    void invokeLater(@NotNull Runnable runnable);

    void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state);

    /** Runs later unless the condition says it has expired by then. */
    default void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state, @NotNull Condition<?> expired) {
        invokeLater(() -> {
            if (!expired.value(null)) runnable.run();
        }, state);
    }

    void invokeAndWait(@NotNull Runnable runnable);

    void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState modalityState);

    void runReadAction(@NotNull Runnable action);

    <T> T runReadAction(@NotNull Computable<T> computation);

    <T, E extends Throwable> T runReadAction(@NotNull ThrowableComputable<T, E> computation) throws E;

    void runWriteAction(@NotNull Runnable action);

    <T> T runWriteAction(@NotNull Computable<T> computation);

    <T, E extends Throwable> T runWriteAction(@NotNull ThrowableComputable<T, E> computation) throws E;

    boolean isDispatchThread();

    boolean isReadAccessAllowed();

    boolean isWriteAccessAllowed();

    void assertIsDispatchThread();

    void assertReadAccessAllowed();

    void assertWriteAccessAllowed();

    @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action);

    <T> @NotNull Future<T> executeOnPooledThread(@NotNull Callable<T> action);

    boolean isUnitTestMode();

    boolean isHeadlessEnvironment();

    boolean isInternal();

    boolean isEAP();

    boolean isCommandLine();

    @NotNull ModalityState getDefaultModalityState();

    @NotNull ModalityState getCurrentModalityState();

    void saveAll();

    void exit();

    /** The stand-in host can't start itself again: a restart ends it as exit() does. */
    default void restart() {
        exit();
    }

    void addApplicationListener(@NotNull ApplicationListener listener, @NotNull Disposable parent);
}
