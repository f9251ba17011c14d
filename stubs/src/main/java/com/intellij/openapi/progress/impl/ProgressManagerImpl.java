// Stand-in for the IntelliJ Platform's progress manager: background tasks run on pooled threads, modal ones at once
// on the calling thread; each thread knows its indicator.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressManagerImpl extends ProgressManager {
    private final ThreadLocal<ProgressIndicator> current = new ThreadLocal<>();
    private final ThreadLocal<Integer> nonCancelable = ThreadLocal.withInitial(() -> 0);

    @Override
    public ProgressIndicator getProgressIndicator() {
        return nonCancelable.get() > 0 ? null : current.get();
    }

    @Override
    public void run(@NotNull Task task) {
        if (task instanceof Task.Backgroundable) {
            ProgressIndicator indicator = new BackgroundableProcessIndicator((Task.Backgroundable) task);
            ApplicationManager.getApplication().executeOnPooledThread(() -> runTask(task, indicator));
        } else {
            runTask(task, new EmptyProgressIndicator());
        }
    }

    private void runTask(Task task, ProgressIndicator indicator) {
        Throwable error = null;
        try {
            runProcess(() -> task.run(indicator), indicator);
        } catch (Throwable t) {
            error = t;
        }
        Throwable failure = error;
        Runnable finish = () -> {
            try {
                if (failure instanceof ProcessCanceledException || (failure == null && indicator.isCanceled())) task.onCancel();
                else if (failure != null) task.onThrowable(failure);
                else task.onSuccess();
            } finally {
                task.onFinished();
            }
        };
        if (task.isModal()) finish.run();
        else ApplicationManager.getApplication().invokeLater(finish);
    }

    @Override
    public <T, E extends Exception> T run(@NotNull Task.WithResult<T, E> task) throws E {
        run((Task) task);
        return task.getResult();
    }

    @Override
    public void runProcess(@NotNull Runnable process, @Nullable ProgressIndicator progress) {
        runProcess(() -> {
            process.run();
            return null;
        }, progress);
    }

    @Override
    public <T> T runProcess(@NotNull Computable<T> process, @Nullable ProgressIndicator progress) {
        ProgressIndicator old = current.get();
        ProgressIndicator indicator = progress != null ? progress : new EmptyProgressIndicator();
        current.set(indicator);
        boolean started = !indicator.isRunning();
        if (started) indicator.start();
        try {
            return process.compute();
        } finally {
            if (started) indicator.stop();
            current.set(old);
        }
    }

    @Override
    public void executeProcessUnderProgress(@NotNull Runnable process, @Nullable ProgressIndicator progress) {
        runProcess(process, progress);
    }

    /**
     * In this stub, canBeCanceled and project are ignored and no progress dialog is shown; the
     * process just runs on the calling thread, unlike IntelliJ, which runs it under a modal
     * progress window.
     */
    @Override
    public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String progressTitle,
                                                       boolean canBeCanceled, @Nullable Project project) {
        ProgressIndicator indicator = new EmptyProgressIndicator();
        indicator.setText(progressTitle);
        try {
            runProcess(process, indicator);
        } catch (ProcessCanceledException e) {
            return false;
        }
        return !indicator.isCanceled();
    }

    /**
     * As in the Runnable variant, this stub ignores canBeCanceled and project and shows no dialog.
     */
    @Override
    public <T, E extends Exception> T runProcessWithProgressSynchronously(@NotNull ThrowableComputable<T, E> process,
                                                                          @NotNull String progressTitle, boolean canBeCanceled,
                                                                          @Nullable Project project) throws E {
        ProgressIndicator indicator = new EmptyProgressIndicator();
        indicator.setText(progressTitle);
        ProgressIndicator old = current.get();
        current.set(indicator);
        indicator.start();
        try {
            return process.compute();
        } finally {
            indicator.stop();
            current.set(old);
        }
    }

    @Override
    public void runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task, @NotNull ProgressIndicator progressIndicator) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> runTask(task, progressIndicator));
    }

    @Override
    public void executeNonCancelableSection(@NotNull Runnable runnable) {
        nonCancelable.set(nonCancelable.get() + 1);
        try {
            runnable.run();
        } finally {
            nonCancelable.set(nonCancelable.get() - 1);
        }
    }

    @Override
    public <T, E extends Exception> T computeInNonCancelableSection(@NotNull ThrowableComputable<T, E> computable) throws E {
        nonCancelable.set(nonCancelable.get() + 1);
        try {
            return computable.compute();
        } finally {
            nonCancelable.set(nonCancelable.get() - 1);
        }
    }

    @Override
    public boolean isInNonCancelableSection() {
        return nonCancelable.get() > 0;
    }
}
