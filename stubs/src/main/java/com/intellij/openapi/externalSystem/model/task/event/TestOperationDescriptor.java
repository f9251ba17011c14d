// Stand-in for the IntelliJ Platform's TestOperationDescriptor: a test suite or method being run.
package com.intellij.openapi.externalSystem.model.task.event;

import org.jetbrains.annotations.Nullable;

/**
 * A concrete class here, whereas in the IntelliJ Platform TestOperationDescriptor is an interface
 * with its own implementing class.
 */
public class TestOperationDescriptor implements OperationDescriptor {
    private final String displayName;
    private final long eventTime;
    private final String suiteName;
    private final String className;
    private final String methodName;

    public TestOperationDescriptor(String displayName, long eventTime, @Nullable String suiteName,
                                   @Nullable String className, @Nullable String methodName) {
        this.displayName = displayName;
        this.eventTime = eventTime;
        this.suiteName = suiteName;
        this.className = className;
        this.methodName = methodName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getEventTime() {
        return eventTime;
    }

    public @Nullable String getSuiteName() {
        return suiteName;
    }

    public @Nullable String getClassName() {
        return className;
    }

    public @Nullable String getMethodName() {
        return methodName;
    }
}
