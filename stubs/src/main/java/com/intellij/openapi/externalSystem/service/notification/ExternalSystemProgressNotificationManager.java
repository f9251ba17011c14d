// Stand-in for the IntelliJ Platform's ExternalSystemProgressNotificationManager: listeners of all external-system tasks.
package com.intellij.openapi.externalSystem.service.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExternalSystemProgressNotificationManager {
    /**
     * A single instance kept for the whole run, whereas the IntelliJ Platform looks the manager up
     * as an application service.
     */
    private static final ExternalSystemProgressNotificationManager INSTANCE = new ExternalSystemProgressNotificationManager();
    private static final ExtensionPointName<ExternalSystemTaskNotificationListener> EP_NAME =
            ExtensionPointName.create("com.intellij.externalSystemTaskNotificationListener");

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

    /** The listeners added and those registered (externalSystemTaskNotificationListener), told of every task that the stand-in runs. */
    public @NotNull List<ExternalSystemTaskNotificationListener> getListeners() {
        if (ApplicationManager.getApplication() == null) return listeners;
        List<ExternalSystemTaskNotificationListener> result = new ArrayList<>(listeners);
        result.addAll(EP_NAME.getExtensionList());
        return result;
    }

    public void onStatusChange(@NotNull ExternalSystemTaskNotificationEvent event) {
        for (ExternalSystemTaskNotificationListener listener : getListeners()) listener.onStatusChange(event);
    }

    public void onTaskOutput(@NotNull ExternalSystemTaskId id, @NotNull String text, boolean stdOut) {
        for (ExternalSystemTaskNotificationListener listener : getListeners()) listener.onTaskOutput(id, text, stdOut);
    }
}
