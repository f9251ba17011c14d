// Stand-in for the IntelliJ Platform's ProcessOutput: the captured output and exit of a finished process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProcessOutput {
    private final StringBuilder stdout = new StringBuilder();
    private final StringBuilder stderr = new StringBuilder();
    private Integer exitCode;
    private boolean timeout;
    private boolean cancelled;

    public ProcessOutput() {
    }

    public ProcessOutput(int exitCode) {
        this.exitCode = exitCode;
    }

    public ProcessOutput(@NotNull String stdout, @NotNull String stderr, int exitCode, boolean timeout, boolean cancelled) {
        this.stdout.append(stdout);
        this.stderr.append(stderr);
        this.exitCode = exitCode;
        this.timeout = timeout;
        this.cancelled = cancelled;
    }

    public synchronized void appendStdout(String text) {
        if (text != null) stdout.append(text);
    }

    public synchronized void appendStderr(String text) {
        if (text != null) stderr.append(text);
    }

    public synchronized @NotNull String getStdout() {
        return stdout.toString();
    }

    public synchronized @NotNull String getStderr() {
        return stderr.toString();
    }

    public @NotNull List<String> getStdoutLines() {
        return splitLines(getStdout());
    }

    public @NotNull List<String> getStderrLines() {
        return splitLines(getStderr());
    }

    private static List<String> splitLines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode == null ? -1 : exitCode;
    }

    public boolean isExitCodeSet() {
        return exitCode != null;
    }

    public void setTimeout() {
        timeout = true;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setCancelled() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean checkSuccess(@NotNull com.intellij.openapi.diagnostic.Logger logger) {
        if (isExitCodeSet() && getExitCode() == 0 && !timeout && !cancelled) return true;
        logger.info("exit code " + getExitCode() + (timeout ? ", timed out" : "") + "\n" + getStderr());
        return false;
    }
}
