// Stand-in for the IntelliJ Platform's ExecutionListener: hears runs being scheduled, started and ended.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface ExecutionListener extends EventListener {
    default void processStartScheduled(@NotNull String executorId, @NotNull ExecutionEnvironment env) {
    }

    default void processStarting(@NotNull String executorId, @NotNull ExecutionEnvironment env) {
    }

    default void processNotStarted(@NotNull String executorId, @NotNull ExecutionEnvironment env) {
    }

    default void processStarted(@NotNull String executorId, @NotNull ExecutionEnvironment env, @NotNull ProcessHandler handler) {
    }

    default void processTerminating(@NotNull String executorId, @NotNull ExecutionEnvironment env, @NotNull ProcessHandler handler) {
    }

    default void processTerminated(@NotNull String executorId, @NotNull ExecutionEnvironment env, @NotNull ProcessHandler handler,
                                   int exitCode) {
    }
}
