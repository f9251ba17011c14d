// Stand-in for the IntelliJ Platform's DebuggerContextImpl: the debug process's current suspend context and frame.
package com.intellij.debugger.impl;

import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.sun.jdi.Value;
import org.jetbrains.annotations.Nullable;

public class DebuggerContextImpl {
    private final SuspendContextImpl mySuspendContext;
    private final StackFrameProxyImpl myFrameProxy;

    public DebuggerContextImpl(@Nullable SuspendContextImpl suspendContext, @Nullable StackFrameProxyImpl frameProxy) {
        mySuspendContext = suspendContext;
        myFrameProxy = frameProxy;
    }

    public @Nullable SuspendContextImpl getSuspendContext() { return mySuspendContext; }

    public @Nullable StackFrameProxyImpl getFrameProxy() { return myFrameProxy; }

    /** An evaluation context with that "this", or null when the VM is not suspended. */
    public @Nullable EvaluationContextImpl createEvaluationContext(@Nullable Value thisObject) {
        return mySuspendContext == null ? null : new EvaluationContextImpl(mySuspendContext, myFrameProxy, thisObject);
    }
}
