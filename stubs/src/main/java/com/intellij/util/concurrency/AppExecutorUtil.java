// Stand-in for the IntelliJ Platform's AppExecutorUtil: the application's shared thread pools.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class AppExecutorUtil {
    private static final ThreadFactory DAEMON = r -> {
        Thread thread = new Thread(r, "ApplicationPool");
        thread.setDaemon(true);
        return thread;
    };
    private static final ExecutorService POOL = Executors.newCachedThreadPool(DAEMON);
    private static final ScheduledExecutorService SCHEDULED = Executors.newScheduledThreadPool(1, DAEMON);

    private AppExecutorUtil() {
    }

    public static @NotNull ExecutorService getAppExecutorService() {
        return POOL;
    }

    public static @NotNull ScheduledExecutorService getAppScheduledExecutorService() {
        return SCHEDULED;
    }
}
