// Stand-in for the IntelliJ Platform's OperationDescriptor: what an external-system progress event is about.
package com.intellij.openapi.externalSystem.model.task.event;

public interface OperationDescriptor {
    String getDisplayName();

    long getEventTime();
}
