// Stand-in for the IntelliJ Platform's XDebuggerManager: the project's debug sessions and breakpoints.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XDebuggerManager {
    public static @NotNull XDebuggerManager getInstance(@NotNull Project project) {
        return project.getService(XDebuggerManagerImpl.class);
    }

    public abstract @NotNull XBreakpointManager getBreakpointManager();

    public abstract XDebugSession @NotNull [] getDebugSessions();

    public abstract @Nullable XDebugSession getCurrentSession();
}
