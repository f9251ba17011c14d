// Stand-in for the IntelliJ Platform's DebuggerSession: a JVM debug process and the debugger UI session shown for it.
package com.intellij.debugger.impl;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DebuggerSession {
    private final DebugProcessImpl myProcess;
    private final XDebugSession myXDebugSession;

    public DebuggerSession(@NotNull DebugProcessImpl process, @Nullable XDebugSession xDebugSession) {
        myProcess = process;
        myXDebugSession = xDebugSession;
    }

    public @NotNull DebugProcessImpl getProcess() { return myProcess; }

    public @Nullable XDebugSession getXDebugSession() { return myXDebugSession; }
}
