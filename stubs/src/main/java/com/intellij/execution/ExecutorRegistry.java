// Stand-in for the IntelliJ Platform's ExecutorRegistry: the known executors by id.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExecutorRegistry {
    public static @NotNull ExecutorRegistry getInstance() {
        return ExecutorRegistryImpl.INSTANCE;
    }

    public abstract Executor @NotNull [] getRegisteredExecutors();

    public abstract @Nullable Executor getExecutorById(@NotNull String executorId);
}
