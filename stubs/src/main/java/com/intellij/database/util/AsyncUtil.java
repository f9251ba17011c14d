// Stand-in for the IntelliJ Platform's AsyncUtil: the pool that database work runs on.
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Database pool");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncUtil() {
    }

    public static @NotNull Executor getPoolExecutor() {
        return POOL;
    }
}
