// Stand-in for the IntelliJ Platform's ConsoleViewContentType: the kind of text printed to a console.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputType;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ConsoleViewContentType {
    public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
    public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
    public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");
    public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
    public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType("LOG_INFO_OUTPUT");
    public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType("LOG_WARNING_OUTPUT");
    public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT");

    private final String name;

    public ConsoleViewContentType(@NotNull String name) {
        this.name = name;
    }

    public static @NotNull ConsoleViewContentType getConsoleViewType(@NotNull Key<?> processOutputType) {
        if (processOutputType == ProcessOutputType.STDERR) return ERROR_OUTPUT;
        if (processOutputType == ProcessOutputType.SYSTEM) return SYSTEM_OUTPUT;
        // Every other key is normal output here, including colored stdout or stderr keys and
        // registered ones. The platform maps those keys to their own or matching types.
        return NORMAL_OUTPUT;
    }

    @Override
    public String toString() {
        return name;
    }
}
