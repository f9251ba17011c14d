// Stand-in for the IntelliJ Platform's TerminalExecutionConsole: a console for processes run in a terminal.
package com.intellij.terminal;

import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TerminalExecutionConsole extends ConsoleViewImpl {
    /**
     * Ignores the handler and emulates no terminal, unlike the platform's terminal console.
     */
    public TerminalExecutionConsole(@NotNull Project project, @Nullable ProcessHandler processHandler) {
        super(project, true);
    }

    /** A terminal console suits processes started from a {@link PtyCommandLine}. */
    public static boolean isAcceptable(@NotNull ProcessHandler processHandler) {
        return processHandler instanceof BaseOSProcessHandler
                && Boolean.TRUE.equals(processHandler.getUserData(PtyCommandLine.PTY_PROCESS));
    }

}
