// Stand-in for the IntelliJ Platform's ActionManager.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.event.InputEvent;

public abstract class ActionManager {
    public static ActionManager getInstance() {
        return ApplicationManager.getApplication().getService(ActionManager.class);
    }

    /** The action of the id; null where none is registered (callers that know the id use it unchecked). */
    public abstract AnAction getAction(@NotNull String actionId);

    public abstract @Nullable String getId(@NotNull AnAction action);

    public abstract void registerAction(@NotNull String actionId, @NotNull AnAction action);

    public void registerAction(@NotNull String actionId, @NotNull AnAction action, @Nullable PluginId pluginId) {
        // The plugin id is dropped here; the platform records it with the action.
        registerAction(actionId, action);
    }

    public abstract void unregisterAction(@NotNull String actionId);

    public abstract @NotNull ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal);

    public abstract @NotNull ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group);

    /** Updates the action in the component's context and runs it if it is enabled. */
    public abstract @NotNull ActionCallback tryToExecute(@NotNull AnAction action, @Nullable InputEvent inputEvent,
                                                         @Nullable Component contextComponent, @Nullable String place, boolean now);

    public abstract @NotNull String[] getActionIdList(@NotNull String idPrefix);
}
