// Stand-in for the IntelliJ Platform's ExceptionUtil.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    public static @NotNull Throwable getRootCause(@NotNull Throwable e) {
        Throwable current = e;
        while (current.getCause() != null && current.getCause() != current) current = current.getCause();
        return current;
    }

    public static @NotNull String getThrowableText(@NotNull Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static @Nullable String getMessage(@NotNull Throwable t) {
        String message = t.getMessage();
        return message != null ? message : t.getCause() == null ? null : getMessage(t.getCause());
    }

    public static @NotNull String getNonEmptyMessage(@NotNull Throwable t, @NotNull String defaultMessage) {
        String message = getMessage(t);
        return message == null || message.trim().isEmpty() ? defaultMessage : message;
    }
}
