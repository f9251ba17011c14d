// Stand-in for the IntelliJ Platform's MergingUpdateQueue: runs queued updates after a quiet time, one per identity.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MergingUpdateQueue implements Disposable {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "MergingUpdateQueue");
        t.setDaemon(true);
        return t;
    });
    private final String myName;
    private final int myMergingTimeSpan;
    private final boolean myExecuteInDispatchThread;
    private final Map<Update, Update> myPending = new LinkedHashMap<>();
    private boolean myActive;
    private boolean myDisposed;
    private ScheduledFuture<?> myFlush;

    public MergingUpdateQueue(@NotNull String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent) {
        this(name, mergingTimeSpan, isActive, modalityStateComponent, null);
    }

    public MergingUpdateQueue(@NotNull String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent,
                              @Nullable Disposable parent) {
        this(name, mergingTimeSpan, isActive, modalityStateComponent, parent, null, true);
    }

    /**
     * `modalityStateComponent` and `activationComponent` are ignored. The platform activates and
     * deactivates the queue as the activation component is shown and hidden, while here only the
     * constructor flag, `activate()` and `deactivate()` do that.
     */
    public MergingUpdateQueue(@NotNull String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent,
                              @Nullable Disposable parent, @Nullable JComponent activationComponent, boolean executeInDispatchThread) {
        myName = name;
        myMergingTimeSpan = mergingTimeSpan;
        myActive = isActive;
        myExecuteInDispatchThread = executeInDispatchThread;
        if (parent != null) Disposer.register(parent, this);
    }

    public void queue(@NotNull Update update) {
        synchronized (myPending) {
            if (myDisposed) return;
            myPending.remove(update);
            myPending.put(update, update);
            if (myActive) restartTimer();
        }
    }

    private void restartTimer() {
        if (myFlush != null) myFlush.cancel(false);
        myFlush = TIMER.schedule(this::sendFlush, Math.max(0, myMergingTimeSpan), TimeUnit.MILLISECONDS);
    }

    private void sendFlush() {
        if (myExecuteInDispatchThread) SwingUtilities.invokeLater(this::flush);
        else flush();
    }

    /** Runs every pending update now. */
    public void flush() {
        List<Update> updates;
        synchronized (myPending) {
            if (myDisposed) return;
            updates = new ArrayList<>(myPending.values());
            myPending.clear();
        }
        for (Update update : updates) update.run();
    }

    public void cancelAllUpdates() {
        synchronized (myPending) { myPending.clear(); }
    }

    public boolean isEmpty() {
        synchronized (myPending) { return myPending.isEmpty(); }
    }

    public void activate() {
        synchronized (myPending) {
            myActive = true;
            if (!myPending.isEmpty()) restartTimer();
        }
    }

    public void deactivate() { myActive = false; }

    /**
     * This is ignored: every `queue()` call here restarts the delay. By default the platform keeps
     * the running delay and restarts it on each add only when this is set to true.
     */
    public void setRestartTimerOnAdd(boolean restart) { }

    @Override
    public void dispose() {
        synchronized (myPending) {
            myDisposed = true;
            myPending.clear();
            if (myFlush != null) myFlush.cancel(false);
        }
    }

    @Override
    public String toString() { return "MergingUpdateQueue " + myName; }
}
