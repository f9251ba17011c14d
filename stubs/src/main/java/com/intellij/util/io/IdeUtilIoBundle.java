// Stand-in for the IntelliJ Platform's IdeUtilIoBundle: the host's messages about processes and files.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;

public final class IdeUtilIoBundle {
    private static final Map<String, String> MESSAGES = Map.of("script.execution.timeout", "Script execution took more than {0} seconds");

    private IdeUtilIoBundle() {
    }

    public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
        // One message only; the platform's bundle reads a resource bundle.
        String value = MESSAGES.get(key);
        return value == null ? key : MessageFormat.format(value, params);
    }
}
