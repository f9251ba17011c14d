// Stand-in for the IntelliJ Platform's EvaluationContextImpl: a suspend context, its frame and the "this" object.
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.sun.jdi.Value;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EvaluationContextImpl implements EvaluationContext {
    private final SuspendContextImpl mySuspendContext;
    private final StackFrameProxyImpl myFrameProxy;
    private final Value myThisObject;

    public EvaluationContextImpl(@NotNull SuspendContextImpl suspendContext, @Nullable StackFrameProxyImpl frameProxy,
                                 @Nullable Value thisObject) {
        mySuspendContext = suspendContext;
        myFrameProxy = frameProxy;
        myThisObject = thisObject;
    }

    public EvaluationContextImpl(@NotNull SuspendContextImpl suspendContext, @Nullable StackFrameProxyImpl frameProxy) {
        this(suspendContext, frameProxy, frameProxy == null ? null : frameProxy.thisObject());
    }

    @Override public SuspendContextImpl getSuspendContext() { return mySuspendContext; }

    @Override public @Nullable StackFrameProxyImpl getFrameProxy() { return myFrameProxy; }

    @Override public @Nullable Value computeThisObject() { return myThisObject; }

    @Override public DebugProcess getDebugProcess() { return mySuspendContext.getDebugProcess(); }
}
