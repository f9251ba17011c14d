// Stand-in for the IntelliJ Platform's SuccessResult: an operation that ended success.
package com.intellij.openapi.externalSystem.model.task.event;

public class SuccessResult implements OperationResult {
    private final long startTime;
    private final long endTime;

    /**
     * Takes no up-to-date flag, which the IntelliJ Platform's SuccessResult also carries.
     */
    public SuccessResult(long startTime, long endTime) {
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
