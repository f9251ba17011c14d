// Stand-in for the IntelliJ Platform's XSuspendContext: the threads of a suspended debuggee.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class XSuspendContext {
    public @Nullable XExecutionStack getActiveExecutionStack() {
        return null;
    }

    public XExecutionStack @NotNull [] getExecutionStacks() {
        XExecutionStack active = getActiveExecutionStack();
        return active == null ? new XExecutionStack[0] : new XExecutionStack[]{active};
    }

    public void computeExecutionStacks(@NotNull XExecutionStackContainer container) {
        container.addExecutionStack(List.of(getExecutionStacks()), true);
    }

    public interface XExecutionStackContainer extends XValueCallback {
        void addExecutionStack(@NotNull List<? extends XExecutionStack> executionStacks, boolean last);

        void errorOccurred(@NotNull String errorMessage);
    }
}
