// Stand-in for the IntelliJ Platform's OperationResult: how an external-system operation ended.
package com.intellij.openapi.externalSystem.model.task.event;

public interface OperationResult {
    long getStartTime();

    long getEndTime();
}
