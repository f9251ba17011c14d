// Stand-in for the IntelliJ Platform's DebugProcessListener: told when a debug process attaches to or detaches from its VM.
package com.intellij.debugger.engine;

import java.util.EventListener;

public interface DebugProcessListener extends EventListener {
    default void processAttached(DebugProcess process) {}

    default void processDetached(DebugProcess process, boolean closedByUser) {}
}
