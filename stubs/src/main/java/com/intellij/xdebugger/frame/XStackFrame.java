// Stand-in for the IntelliJ Platform's XStackFrame: a frame of a suspended thread.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import org.jetbrains.annotations.Nullable;

public abstract class XStackFrame {
    public @Nullable Object getEqualityObject() {
        return null;
    }

    public @Nullable XDebuggerEvaluator getEvaluator() {
        return null;
    }

    public @Nullable XSourcePosition getSourcePosition() {
        return null;
    }
}
