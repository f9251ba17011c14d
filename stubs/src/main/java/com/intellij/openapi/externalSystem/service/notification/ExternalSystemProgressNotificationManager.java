// Stand-in for the IntelliJ Platform's ExternalSystemProgressNotificationManager: listeners of all external-system tasks.
package com.intellij.openapi.externalSystem.service.notification;

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExternalSystemProgressNotificationManager {
    private static final ExternalSystemProgressNotificationManager INSTANCE = new ExternalSystemProgressNotificationManager();

    private final List<ExternalSystemTaskNotificationListener> listeners = new CopyOnWriteArrayList<>();

    public static @NotNull ExternalSystemProgressNotificationManager getInstance() {
        return INSTANCE;
    }

    public boolean addNotificationListener(@NotNull ExternalSystemTaskNotificationListener listener) {
        return listeners.add(listener);
    }

    public boolean removeNotificationListener(@NotNull ExternalSystemTaskNotificationListener listener) {
        return listeners.remove(listener);
    }

    /** The registered listeners, told of every task that the stand-in runs. */
    public @NotNull List<ExternalSystemTaskNotificationListener> getListeners() {
        return listeners;
    }

    public void onStatusChange(@NotNull ExternalSystemTaskNotificationEvent event) {
        for (ExternalSystemTaskNotificationListener listener : listeners) listener.onStatusChange(event);
    }

    public void onTaskOutput(@NotNull ExternalSystemTaskId id, @NotNull String text, boolean stdOut) {
        for (ExternalSystemTaskNotificationListener listener : listeners) listener.onTaskOutput(id, text, stdOut);
    }
}
