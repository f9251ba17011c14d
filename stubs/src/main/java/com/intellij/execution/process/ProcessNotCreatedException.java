// Stand-in for the IntelliJ Platform's ProcessNotCreatedException: the executable could not be started.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

public class ProcessNotCreatedException extends ExecutionException {
    private final GeneralCommandLine commandLine;

    public ProcessNotCreatedException(String message, Throwable cause, @NotNull GeneralCommandLine commandLine) {
        super(message, cause);
        this.commandLine = commandLine;
    }

    public @NotNull GeneralCommandLine getCommandLine() {
        return commandLine;
    }
}
