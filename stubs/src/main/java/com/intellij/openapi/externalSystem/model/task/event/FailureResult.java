// Stand-in for the IntelliJ Platform's FailureResult: an operation that failed, with its failures.
package com.intellij.openapi.externalSystem.model.task.event;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class FailureResult implements OperationResult {
    private final long startTime;
    private final long endTime;
    private final List<Failure> failures;

    public FailureResult(long startTime, long endTime, @NotNull List<Failure> failures) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.failures = failures;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public @NotNull List<Failure> getFailures() {
        return failures;
    }
}
