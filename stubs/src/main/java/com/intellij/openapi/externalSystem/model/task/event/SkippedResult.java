// Stand-in for the IntelliJ Platform's SkippedResult: an operation that ended skipped.
package com.intellij.openapi.externalSystem.model.task.event;

public class SkippedResult implements OperationResult {
    private final long startTime;
    private final long endTime;

    public SkippedResult(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }
}
