// Stand-in for the IntelliJ Platform's XDebugSession: a running debug session and its controls.
package com.intellij.xdebugger;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XSuspendContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XDebugSession {
    @NotNull Project getProject();

    @NotNull String getSessionName();

    @Nullable ConsoleView getConsoleView();

    @Nullable XSuspendContext getSuspendContext();

    @Nullable XSourcePosition getCurrentPosition();

    boolean isSuspended();

    boolean isStopped();

    void resume();

    void pause();

    void stepOver(boolean ignoreBreakpoints);

    void stepInto();

    void stepOut();

    void stop();
}
