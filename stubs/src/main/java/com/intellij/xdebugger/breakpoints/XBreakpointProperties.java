// Stand-in for the IntelliJ Platform's XBreakpointProperties: the extra state of a breakpoint.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointProperties<T> {
    public abstract T getState();

    public abstract void loadState(T state);
}
