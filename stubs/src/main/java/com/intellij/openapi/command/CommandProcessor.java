// Stand-in for the IntelliJ Platform's CommandProcessor: runs a named command, then commits the documents it changed;
// the stand-in keeps no undo history.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * executeCommand ignores confirmationPolicy and sends no CommandListener events, unlike the
 * platform, which tells listeners when a command starts and finishes.
 */
public class CommandProcessor {
    private final ThreadLocal<Object[]> current = new ThreadLocal<>();

    public static @NotNull CommandProcessor getInstance() {
        return ApplicationManager.getApplication().getService(CommandProcessor.class);
    }

    public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId) {
        executeCommand(project, runnable, name, groupId, UndoConfirmationPolicy.DEFAULT);
    }

    public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId,
                               @NotNull UndoConfirmationPolicy confirmationPolicy) {
        Object[] outer = current.get();
        if (outer != null) {
            runnable.run();
            return;
        }
        current.set(new Object[]{runnable, name, groupId});
        try {
            runnable.run();
        } finally {
            current.remove();
        }
        // the command's document changes reach the PSI when it ends
        for (Project open : project != null ? new Project[]{project} : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
            if (!open.isDisposed()) com.intellij.psi.PsiDocumentManager.getInstance(open).commitAllDocuments();
        }
    }

    /**
     * Runs the action bare, unlike the platform, which wraps it in an undo-transparent action and
     * tells listeners.
     */
    public void runUndoTransparentAction(@NotNull Runnable action) {
        action.run();
    }

    public @Nullable Runnable getCurrentCommand() {
        Object[] command = current.get();
        return command == null ? null : (Runnable) command[0];
    }

    public @Nullable String getCurrentCommandName() {
        Object[] command = current.get();
        return command == null ? null : (String) command[1];
    }

    public @Nullable Object getCurrentCommandGroupId() {
        Object[] command = current.get();
        return command == null ? null : command[2];
    }
}
