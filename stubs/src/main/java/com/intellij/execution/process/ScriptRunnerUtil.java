// Stand-in for the IntelliJ Platform's ScriptRunnerUtil: output filters and stopping a process handler.
package com.intellij.execution.process;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScriptRunnerUtil {
    public static final Condition<Key> STDOUT_OUTPUT_KEY_FILTER = key -> key == ProcessOutputType.STDOUT;
    public static final Condition<Key> STDERR_OUTPUT_KEY_FILTER = key -> key == ProcessOutputType.STDERR;
    public static final Condition<Key> STDOUT_OR_STDERR_OUTPUT_KEY_FILTER =
            key -> key == ProcessOutputType.STDOUT || key == ProcessOutputType.STDERR;

    private ScriptRunnerUtil() {
    }

    public static void terminateProcessHandler(@NotNull ProcessHandler processHandler, long millisTimeout, @Nullable String commandLine) {
        if (processHandler.isProcessTerminated()) return;
        processHandler.destroyProcess();
        if (!processHandler.waitFor(millisTimeout) && processHandler instanceof KillableProcessHandler) {
            ((KillableProcessHandler) processHandler).killProcess();
        }
    }
}
