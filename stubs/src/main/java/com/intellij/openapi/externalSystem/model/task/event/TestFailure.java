// Stand-in for the IntelliJ Platform's TestFailure: a failed or erroneous test, with its stack trace.
package com.intellij.openapi.externalSystem.model.task.event;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class TestFailure extends Failure {
    private final String stackTrace;
    private final boolean testError;

    public TestFailure(@Nullable String message, @Nullable String description, List<Failure> causes,
                       @Nullable String stackTrace, boolean testError) {
        super(message, description, causes);
        this.stackTrace = stackTrace;
        this.testError = testError;
    }

    public @Nullable String getStackTrace() {
        return stackTrace;
    }

    public boolean isTestError() {
        return testError;
    }
}
