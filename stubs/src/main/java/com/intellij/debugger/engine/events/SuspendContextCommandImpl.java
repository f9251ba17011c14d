// Stand-in for the IntelliJ Platform's SuspendContextCommandImpl: debugger work done in a suspend context.
package com.intellij.debugger.engine.events;

import com.intellij.debugger.engine.SuspendContextImpl;
import org.jetbrains.annotations.Nullable;

public class SuspendContextCommandImpl {
    private final SuspendContextImpl mySuspendContext;

    public SuspendContextCommandImpl(@Nullable SuspendContextImpl suspendContext) {
        mySuspendContext = suspendContext;
    }

    public @Nullable SuspendContextImpl getSuspendContext() { return mySuspendContext; }
}
