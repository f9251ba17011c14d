// Stand-in for the IntelliJ Platform's PtyCommandLine: a command line meant for a terminal; runs it plainly.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

/**
 * createProcess is not overridden, so the process gets plain pipes, not the pseudo-terminal the
 * IntelliJ Platform's class opens.
 */
public class PtyCommandLine extends GeneralCommandLine {
    /** Marks a process handler whose process was started from a terminal command line. */
    public static final com.intellij.openapi.util.Key<Boolean> PTY_PROCESS = com.intellij.openapi.util.Key.create("pty.process");

    private int initialColumns = -1;
    private boolean consoleMode = true;

    public PtyCommandLine() {
    }

    public PtyCommandLine(@NotNull GeneralCommandLine original) {
        super(original);
    }

    public @NotNull PtyCommandLine withInitialColumns(int columns) {
        initialColumns = columns;
        if (columns > 0) getEnvironment().putIfAbsent("COLUMNS", String.valueOf(columns));
        return this;
    }

    public @NotNull PtyCommandLine withConsoleMode(boolean consoleMode) {
        this.consoleMode = consoleMode;
        return this;
    }

    public int getInitialColumns() {
        return initialColumns;
    }

    public boolean isConsoleMode() {
        return consoleMode;
    }
}
