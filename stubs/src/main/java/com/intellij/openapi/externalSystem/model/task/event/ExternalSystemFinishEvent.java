// Stand-in for the IntelliJ Platform's ExternalSystemFinishEvent: an operation that ended, with its result.
package com.intellij.openapi.externalSystem.model.task.event;

import org.jetbrains.annotations.NotNull;

/**
 * A concrete class here, whereas in the IntelliJ Platform ExternalSystemFinishEvent is an
 * interface implemented by ExternalSystemFinishEventImpl.
 */
public class ExternalSystemFinishEvent<T extends OperationDescriptor> implements ExternalSystemProgressEvent<T> {
    private final String eventId;
    private final T descriptor;
    private final OperationResult operationResult;

    public ExternalSystemFinishEvent(@NotNull String eventId, @NotNull T descriptor, @NotNull OperationResult operationResult) {
        this.eventId = eventId;
        this.descriptor = descriptor;
        this.operationResult = operationResult;
    }

    @Override
    public @NotNull String getEventId() {
        return eventId;
    }

    @Override
    public @NotNull T getDescriptor() {
        return descriptor;
    }

    @Override
    public @NotNull String getDisplayName() {
        return descriptor.getDisplayName();
    }

    public @NotNull OperationResult getOperationResult() {
        return operationResult;
    }
}
