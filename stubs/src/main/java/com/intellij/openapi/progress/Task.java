// Stand-in for the IntelliJ Platform's Task: work with a title, run by the ProgressManager with an indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
    protected final @Nullable Project myProject;
    protected @NotNull String myTitle;
    private final boolean canBeCancelled;

    protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
        this.myProject = project;
        this.myTitle = title;
        this.canBeCancelled = canBeCancelled;
    }

    public abstract void run(@NotNull ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(@NotNull Throwable error) {
        com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
    }

    public void onFinished() {
    }

    public Project getProject() {
        return myProject;
    }

    public @NotNull String getTitle() {
        return myTitle;
    }

    public @NotNull Task setTitle(@NotNull String title) {
        myTitle = title;
        return this;
    }

    public boolean isCancellable() {
        return canBeCancelled;
    }

    public boolean isModal() {
        return false;
    }

    public final void queue() {
        ProgressManager.getInstance().run(this);
    }

    public abstract static class Backgroundable extends Task implements PerformInBackgroundOption {
        private final PerformInBackgroundOption backgroundOption;

        protected Backgroundable(@Nullable Project project, @NotNull String title) {
            this(project, title, true);
        }

        protected Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
            this(project, title, canBeCancelled, ALWAYS_BACKGROUND);
        }

        protected Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled,
                                 @Nullable PerformInBackgroundOption backgroundOption) {
            super(project, title, canBeCancelled);
            this.backgroundOption = backgroundOption;
        }

        @Override
        public boolean shouldStartInBackground() {
            return backgroundOption == null || backgroundOption.shouldStartInBackground();
        }

        public boolean isConditionalModal() {
            return false;
        }
    }

    public abstract static class Modal extends Task {
        protected Modal(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public final boolean isModal() {
            return true;
        }
    }

    public abstract static class WithResult<T, E extends Exception> extends Modal {
        private volatile T result;
        private volatile Throwable error;

        protected WithResult(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public final void run(@NotNull ProgressIndicator indicator) {
            try {
                result = compute(indicator);
            } catch (Throwable t) {
                error = t;
            }
        }

        protected abstract T compute(@NotNull ProgressIndicator indicator) throws E;

        @SuppressWarnings("unchecked")
        public T getResult() throws E {
            Throwable t = error;
            if (t instanceof ProcessCanceledException) throw (ProcessCanceledException) t;
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            if (t != null) throw (E) t;
            return result;
        }
    }
}
