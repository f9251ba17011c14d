// Stand-in for the IntelliJ Platform's ProgressManager: runs work under a progress indicator bound to its thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProgressManager extends ProgressIndicatorProvider {
    public static @NotNull ProgressManager getInstance() {
        return ApplicationManager.getApplication().getService(ProgressManager.class);
    }

    public static void checkCanceled() throws ProcessCanceledException {
        ProgressIndicator indicator = getGlobalProgressIndicator();
        if (indicator != null) indicator.checkCanceled();
    }

    /** Null off a progress thread (left without nullability, as the host does). */
    public abstract ProgressIndicator getProgressIndicator();

    public abstract void run(@NotNull Task task);

    public abstract <T, E extends Exception> T run(@NotNull Task.WithResult<T, E> task) throws E;

    public abstract void runProcess(@NotNull Runnable process, @Nullable ProgressIndicator progress);

    public abstract <T> T runProcess(@NotNull Computable<T> process, @Nullable ProgressIndicator progress);

    public abstract void executeProcessUnderProgress(@NotNull Runnable process, @Nullable ProgressIndicator progress);

    public abstract boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String progressTitle,
                                                                boolean canBeCanceled, @Nullable Project project);

    public abstract <T, E extends Exception> T runProcessWithProgressSynchronously(
            @NotNull ThrowableComputable<T, E> process, @NotNull String progressTitle, boolean canBeCanceled,
            @Nullable Project project) throws E;

    public abstract void runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task,
                                                              @NotNull ProgressIndicator progressIndicator);

    public abstract void executeNonCancelableSection(@NotNull Runnable runnable);

    public abstract <T, E extends Exception> T computeInNonCancelableSection(@NotNull ThrowableComputable<T, E> computable) throws E;

    public abstract boolean isInNonCancelableSection();
}
