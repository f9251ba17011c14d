// Stand-in for the IntelliJ Platform's WriteCommandAction: a write action inside a named command.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WriteCommandAction {
    private WriteCommandAction() {
    }

    /** The files are those the command changes; the stand-in's files are always writable. */
    public static @NotNull Builder writeCommandAction(@Nullable Project project, PsiFile @NotNull ... files) {
        return new Builder(project);
    }

    public static void runWriteCommandAction(@Nullable Project project, @NotNull Runnable runnable) {
        writeCommandAction(project).run(runnable::run);
    }

    public static <T> T runWriteCommandAction(@Nullable Project project, @NotNull Computable<T> computable) {
        return writeCommandAction(project).compute(computable::compute);
    }

    /**
     * The files are not passed to the builder here, unlike the platform, which hands them on.
     */
    public static void runWriteCommandAction(@Nullable Project project, @Nullable String commandName, @Nullable String groupId,
                                             @NotNull Runnable runnable, PsiFile @NotNull ... files) {
        writeCommandAction(project).withName(commandName).withGroupId(groupId).run(runnable::run);
    }

    public static final class Builder {
        private final Project project;
        private String name;
        private String groupId;
        private UndoConfirmationPolicy policy = UndoConfirmationPolicy.DEFAULT;

        Builder(@Nullable Project project) {
            this.project = project;
        }

        public @NotNull Builder withName(@Nullable String name) {
            this.name = name;
            return this;
        }

        public @NotNull Builder withGroupId(@Nullable String groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * Returns the builder unchanged, unlike the platform, which marks the command for global
         * undo.
         */
        public @NotNull Builder withGlobalUndo() {
            return this;
        }

        public @NotNull Builder withUndoConfirmationPolicy(@NotNull UndoConfirmationPolicy policy) {
            this.policy = policy;
            return this;
        }

        public <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
            compute(() -> {
                action.run();
                return null;
            });
        }

        /** A Kotlin block (no exception type given by the caller): runs it as the write command, like run above. */
        public void run(@NotNull kotlin.jvm.functions.Function0<kotlin.Unit> action) {
            compute(() -> {
                action.invoke();
                return null;
            });
        }

        @SuppressWarnings("unchecked")
        public <R, E extends Throwable> R compute(@NotNull ThrowableComputable<R, E> action) throws E {
            Object[] result = new Object[1];
            Throwable[] error = new Throwable[1];
            ApplicationManager.getApplication().invokeAndWait(() -> CommandProcessor.getInstance().executeCommand(project, () -> {
                try {
                    result[0] = ApplicationManager.getApplication().runWriteAction(action);
                } catch (Throwable t) {
                    error[0] = t;
                }
            }, name, groupId, policy));
            if (error[0] != null) throw (E) error[0];
            return (R) result[0];
        }
    }
}
