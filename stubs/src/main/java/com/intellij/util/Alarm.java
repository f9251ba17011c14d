// Stand-in for the IntelliJ Platform's Alarm: runs requests after a delay on the EDT; requests can be cancelled.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm implements Disposable {
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Alarm");
        thread.setDaemon(true);
        return thread;
    });

    public enum ThreadToUse {
        SWING_THREAD, POOLED_THREAD
    }

    private final ThreadToUse threadToUse;
    private final List<ScheduledFuture<?>> requests = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    public Alarm() {
        this(ThreadToUse.SWING_THREAD, null);
    }

    public Alarm(@NotNull Disposable parentDisposable) {
        this(ThreadToUse.SWING_THREAD, parentDisposable);
    }

    public Alarm(@NotNull ThreadToUse threadToUse) {
        this(threadToUse, null);
    }

    public Alarm(@NotNull ThreadToUse threadToUse, @Nullable Disposable parentDisposable) {
        this.threadToUse = threadToUse;
        if (parentDisposable != null) Disposer.register(parentDisposable, this);
    }

    public void addRequest(@NotNull Runnable request, long delayMillis) {
        if (disposed) return;
        // This stub runs POOLED_THREAD requests on its one shared timer thread rather than on a
        // pool, so a slow request holds back every other Alarm's requests.
        Runnable run = threadToUse == ThreadToUse.SWING_THREAD ? () -> SwingUtilities.invokeLater(() -> {
            if (!disposed) request.run();
        }) : request;
        ScheduledFuture<?>[] holder = new ScheduledFuture<?>[1];
        holder[0] = timer.schedule(() -> {
            requests.remove(holder[0]);
            run.run();
        }, delayMillis, TimeUnit.MILLISECONDS);
        requests.add(holder[0]);
    }

    public void addRequest(@NotNull Runnable request, int delayMillis) {
        addRequest(request, (long) delayMillis);
    }

    public int cancelAllRequests() {
        int count = 0;
        for (ScheduledFuture<?> future : requests) {
            if (future.cancel(false)) count++;
        }
        requests.clear();
        return count;
    }

    public boolean isEmpty() {
        return requests.isEmpty();
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        cancelAllRequests();
    }
}
