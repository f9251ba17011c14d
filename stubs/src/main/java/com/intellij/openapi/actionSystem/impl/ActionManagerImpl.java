// Stand-in for the IntelliJ Platform's action manager: actions by id.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ActionManagerImpl extends ActionManagerEx {
    private final Map<String, Supplier<AnAction>> registered = new LinkedHashMap<>();
    private final Map<String, AnAction> actions = new LinkedHashMap<>();

    /** The host's way in: an action from plugin.xml, created when first asked for. */
    public synchronized void registerLazy(@NotNull String actionId, @NotNull Supplier<AnAction> factory) {
        registered.put(actionId, factory);
    }

    public synchronized @NotNull Iterable<String> getActionIds() {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>(registered.keySet());
        ids.addAll(actions.keySet());
        return ids;
    }

    @Override
    public synchronized @Nullable AnAction getAction(@NotNull String actionId) {
        AnAction action = actions.get(actionId);
        if (action == null && registered.containsKey(actionId)) {
            action = registered.remove(actionId).get();
            actions.put(actionId, action);
        }
        return action;
    }

    @Override
    public synchronized @Nullable String getId(@NotNull AnAction action) {
        for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
            if (entry.getValue() == action) return entry.getKey();
        }
        return null;
    }

    @Override
    public synchronized void registerAction(@NotNull String actionId, @NotNull AnAction action) {
        actions.put(actionId, action);
    }

    @Override
    public synchronized void unregisterAction(@NotNull String actionId) {
        actions.remove(actionId);
        registered.remove(actionId);
    }
}
