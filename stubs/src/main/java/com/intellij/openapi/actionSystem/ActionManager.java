// Stand-in for the IntelliJ Platform's ActionManager.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionManager {
    public static ActionManager getInstance() {
        return ApplicationManager.getApplication().getService(ActionManager.class);
    }

    public abstract @Nullable AnAction getAction(@NotNull String actionId);

    public abstract @Nullable String getId(@NotNull AnAction action);

    public abstract void registerAction(@NotNull String actionId, @NotNull AnAction action);

    public abstract void unregisterAction(@NotNull String actionId);
}
