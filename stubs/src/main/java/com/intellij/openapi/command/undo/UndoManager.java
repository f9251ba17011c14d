// Stand-in for the IntelliJ Platform's UndoManager: the stand-in keeps no undo history, so no undo or redo is ever
// in progress.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class UndoManager {
    public static @NotNull UndoManager getInstance(@NotNull Project project) {
        return project.getService(UndoManager.class);
    }

    public static @NotNull UndoManager getGlobalInstance() {
        return com.intellij.openapi.application.ApplicationManager.getApplication().getService(UndoManager.class);
    }

    public boolean isUndoInProgress() {
        return false;
    }

    public boolean isRedoInProgress() {
        return false;
    }
}
