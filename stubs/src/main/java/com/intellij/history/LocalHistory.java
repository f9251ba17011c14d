// Stand-in for the IntelliJ Platform's LocalHistory: the stand-in keeps no local history of files; actions only group
// changes by name.
package com.intellij.history;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalHistory {
    public static @NotNull LocalHistory getInstance() {
        return ApplicationManager.getApplication().getService(LocalHistory.class);
    }

    public @NotNull LocalHistoryAction startAction(@Nullable String name) {
        // Ignores the name; the platform puts it in history.
        return LocalHistoryAction.NULL;
    }
}
