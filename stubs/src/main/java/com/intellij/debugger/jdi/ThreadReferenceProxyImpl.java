// Stand-in for the IntelliJ Platform's ThreadReferenceProxyImpl: a JDI thread and its frames.
package com.intellij.debugger.jdi;

import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.ThreadReference;
import org.jetbrains.annotations.NotNull;

public class ThreadReferenceProxyImpl {
    private final ThreadReference myThread;

    public ThreadReferenceProxyImpl(@NotNull ThreadReference thread) { myThread = thread; }

    public @NotNull ThreadReference getThreadReference() { return myThread; }

    public int frameCount() throws IncompatibleThreadStateException { return myThread.frameCount(); }

    /** The i-th frame from the top. */
    public StackFrameProxyImpl frame(int i) throws IncompatibleThreadStateException {
        int count = myThread.frameCount();
        return new StackFrameProxyImpl(this, myThread.frame(i), count - 1 - i);
    }
}
