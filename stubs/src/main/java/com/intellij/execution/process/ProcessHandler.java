// Stand-in for the IntelliJ Platform's ProcessHandler: the life of a process and its listeners.
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private final CountDownLatch terminated = new CountDownLatch(1);
    private volatile boolean startNotified;
    private volatile boolean terminating;
    private volatile boolean isTerminated;
    private volatile Integer exitCode;

    public void startNotify() {
        if (startNotified) return;
        startNotified = true;
        ProcessEvent event = new ProcessEvent(this);
        for (ProcessListener listener : listeners) listener.startNotified(event);
    }

    public boolean isStartNotified() {
        return startNotified;
    }

    protected abstract void destroyProcessImpl();

    protected abstract void detachProcessImpl();

    public abstract boolean detachIsDefault();

    public abstract @Nullable OutputStream getProcessInput();

    public void destroyProcess() {
        // This stub destroys at once, even before startNotify, unlike the IntelliJ Platform class,
        // which holds destroy and detach back until start has been notified.
        if (isTerminated || terminating) return;
        notifyWillTerminate(true);
        destroyProcessImpl();
    }

    public void detachProcess() {
        if (isTerminated || terminating) return;
        notifyWillTerminate(false);
        detachProcessImpl();
    }

    private void notifyWillTerminate(boolean willBeDestroyed) {
        terminating = true;
        ProcessEvent event = new ProcessEvent(this);
        for (ProcessListener listener : listeners) listener.processWillTerminate(event, willBeDestroyed);
    }

    protected void notifyProcessTerminated(int exitCode) {
        if (isTerminated) return;
        this.exitCode = exitCode;
        isTerminated = true;
        terminating = false;
        ProcessEvent event = new ProcessEvent(this, exitCode);
        for (ProcessListener listener : listeners) listener.processTerminated(event);
        terminated.countDown();
    }

    protected void notifyProcessDetached() {
        notifyProcessTerminated(0);
    }

    public void notifyTextAvailable(@NotNull String text, @NotNull Key<?> outputType) {
        ProcessEvent event = new ProcessEvent(this, text);
        for (ProcessListener listener : listeners) listener.onTextAvailable(event, outputType);
    }

    public boolean isProcessTerminated() {
        return isTerminated;
    }

    public boolean isProcessTerminating() {
        return terminating;
    }

    public @Nullable Integer getExitCode() {
        return exitCode;
    }

    public boolean waitFor() {
        try {
            terminated.await();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean waitFor(long timeoutInMilliseconds) {
        try {
            return terminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void addProcessListener(@NotNull ProcessListener listener) {
        listeners.add(listener);
    }

    public void addProcessListener(@NotNull ProcessListener listener, @NotNull Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    public void removeProcessListener(@NotNull ProcessListener listener) {
        listeners.remove(listener);
    }
}
