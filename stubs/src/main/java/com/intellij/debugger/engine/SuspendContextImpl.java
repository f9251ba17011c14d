// Stand-in for the IntelliJ Platform's SuspendContextImpl: the VM stopped by an event set, with the event's thread and
// its frames.
package com.intellij.debugger.engine;

import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.debugger.jdi.ThreadReferenceProxyImpl;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.event.EventSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SuspendContextImpl extends XSuspendContext {
    private final DebugProcessImpl myDebugProcess;
    private final EventSet myEventSet;
    private final ThreadReferenceProxyImpl myThread;

    public SuspendContextImpl(@NotNull DebugProcessImpl debugProcess, @Nullable EventSet eventSet,
                              @Nullable ThreadReferenceProxyImpl thread) {
        myDebugProcess = debugProcess;
        myEventSet = eventSet;
        myThread = thread;
    }

    public @NotNull DebugProcessImpl getDebugProcess() { return myDebugProcess; }

    public @Nullable EventSet getEventSet() { return myEventSet; }

    public @Nullable ThreadReferenceProxyImpl getThread() { return myThread; }

    /** The top frame of the thread, or null when there is no suspended thread. */
    public @Nullable StackFrameProxyImpl getFrameProxy() {
        if (myThread == null) return null;
        try {
            return myThread.frameCount() > 0 ? myThread.frame(0) : null;
        } catch (IncompatibleThreadStateException e) {
            return null;
        }
    }

    /** The frames of the event's thread. */
    @Override
    public @Nullable XExecutionStack getActiveExecutionStack() {
        return myThread == null ? null : new JavaExecutionStack(myThread, myDebugProcess, true);
    }

    public void resume() {
        if (myEventSet != null) myEventSet.resume();
    }
}
