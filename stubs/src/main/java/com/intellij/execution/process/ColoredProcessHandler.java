// Stand-in for the IntelliJ Platform's ColoredProcessHandler: a process whose output may carry colour codes.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

/**
 * No ANSI colour codes are decoded here, unlike the platform class, which splits output by colour
 * code.
 */
public class ColoredProcessHandler extends KillableProcessHandler {
    public ColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
        super(commandLine);
    }
}
