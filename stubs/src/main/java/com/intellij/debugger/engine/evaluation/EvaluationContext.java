// Stand-in for the IntelliJ Platform's debugger EvaluationContext: where code is run in the debugged VM (thread, frame, "this").
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.sun.jdi.Value;
import org.jetbrains.annotations.Nullable;

public interface EvaluationContext {
    SuspendContextImpl getSuspendContext();

    @Nullable StackFrameProxyImpl getFrameProxy();

    @Nullable Value computeThisObject();

    DebugProcess getDebugProcess();
}
