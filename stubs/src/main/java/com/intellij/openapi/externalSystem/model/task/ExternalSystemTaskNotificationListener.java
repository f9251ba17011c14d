// Stand-in for the IntelliJ Platform's ExternalSystemTaskNotificationListener: hears the life of external-system tasks.
package com.intellij.openapi.externalSystem.model.task;

import org.jetbrains.annotations.NotNull;

public interface ExternalSystemTaskNotificationListener {
    default void onStart(@NotNull ExternalSystemTaskId id, String workingDir) {
    }

    default void onStatusChange(@NotNull ExternalSystemTaskNotificationEvent event) {
    }

    default void onTaskOutput(@NotNull ExternalSystemTaskId id, @NotNull String text, boolean stdOut) {
    }

    default void onEnd(@NotNull ExternalSystemTaskId id) {
    }

    default void onSuccess(@NotNull ExternalSystemTaskId id) {
    }

    default void onFailure(@NotNull ExternalSystemTaskId id, @NotNull Exception e) {
    }

    default void onCancel(@NotNull ExternalSystemTaskId id) {
    }
}
