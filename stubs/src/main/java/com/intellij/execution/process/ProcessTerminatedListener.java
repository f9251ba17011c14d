// Stand-in for the IntelliJ Platform's ProcessTerminatedListener: prints the exit code when a process ends.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public final class ProcessTerminatedListener implements ProcessListener {
    private final String message;

    private ProcessTerminatedListener(String message) {
        this.message = message;
    }

    public static void attach(@NotNull ProcessHandler processHandler) {
        attach(processHandler, "\nProcess finished with exit code $EXIT_CODE$\n");
    }

    public static void attach(@NotNull ProcessHandler processHandler, @NotNull String message) {
        processHandler.addProcessListener(new ProcessTerminatedListener(message));
    }

    @Override
    public void processTerminated(@NotNull ProcessEvent event) {
        event.getProcessHandler().notifyTextAvailable(message.replace("$EXIT_CODE$", String.valueOf(event.getExitCode())),
                ProcessOutputType.SYSTEM);
    }
}
