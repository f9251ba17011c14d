// Stand-in for the IntelliJ Platform's IdeaLoggingEvent: one logged error handed to an error reporter.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.Nullable;

public class IdeaLoggingEvent {
    private final String message;
    private final Throwable throwable;

    public IdeaLoggingEvent(@Nullable String message, @Nullable Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public @Nullable String getMessage() {
        return message;
    }

    public @Nullable Throwable getThrowable() {
        return throwable;
    }

    public @Nullable String getThrowableText() {
        return throwable == null ? null : com.intellij.util.ExceptionUtil.getThrowableText(throwable);
    }
}
