// Stand-in for the IntelliJ Platform's ExternalSystemProgressEvent: progress of one operation of a task.
package com.intellij.openapi.externalSystem.model.task.event;

import org.jetbrains.annotations.NotNull;

/**
 * No parent event id or event time here, unlike the IntelliJ Platform's interface.
 */
public interface ExternalSystemProgressEvent<T extends OperationDescriptor> {
    @NotNull String getEventId();

    @NotNull T getDescriptor();

    @NotNull String getDisplayName();
}
