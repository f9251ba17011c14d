// Stand-in for the IntelliJ Platform's AbstractProgressIndicatorBase: keeps text, fraction and cancellation.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;

public class AbstractProgressIndicatorBase implements ProgressIndicator {
    private volatile String text;
    private volatile String text2;
    private volatile double fraction;
    private volatile boolean indeterminate = true;
    private volatile boolean running;
    private volatile boolean canceled;
    private final Deque<Object[]> states = new ArrayDeque<>();

    @Override
    public void start() {
        running = true;
        canceled = false;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setText(@Nullable String text) {
        this.text = text;
    }

    @Override
    public @Nullable String getText() {
        return text;
    }

    @Override
    public void setText2(@Nullable String text) {
        this.text2 = text;
    }

    @Override
    public @Nullable String getText2() {
        return text2;
    }

    @Override
    public double getFraction() {
        return fraction;
    }

    @Override
    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    @Override
    public synchronized void pushState() {
        states.push(new Object[]{text, text2, fraction});
    }

    @Override
    public synchronized void popState() {
        Object[] state = states.pop();
        text = (String) state[0];
        text2 = (String) state[1];
        fraction = (Double) state[2];
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public @NotNull ModalityState getModalityState() {
        return ModalityState.nonModal();
    }

    @Override
    public boolean isIndeterminate() {
        return indeterminate;
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public void checkCanceled() {
        if (canceled) throw new ProcessCanceledException();
    }
}
