// Stand-in for the IntelliJ Platform's StackFrameProxyImpl: a JDI stack frame with its thread and its index from the bottom.
package com.intellij.debugger.jdi;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvalidStackFrameException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class StackFrameProxyImpl {
    private final ThreadReferenceProxyImpl myThread;
    private StackFrame myFrame;
    private final int myIndexFromBottom;

    public StackFrameProxyImpl(@NotNull ThreadReferenceProxyImpl threadProxy, @NotNull StackFrame frame, int indexFromBottom) {
        myThread = threadProxy;
        myFrame = frame;
        myIndexFromBottom = indexFromBottom;
    }

    public @NotNull ThreadReferenceProxyImpl threadProxy() { return myThread; }

    /** The JDI frame, fetched again by its index from the bottom once the thread has run (e.g. a method invoked in it). */
    public @NotNull StackFrame getStackFrame() {
        try {
            myFrame.location();
        } catch (InvalidStackFrameException invalid) {
            try {
                myFrame = myThread.getThreadReference().frame(myThread.frameCount() - 1 - myIndexFromBottom);
            } catch (IncompatibleThreadStateException e) {
                throw invalid;
            }
        }
        return myFrame;
    }

    public int getIndexFromBottom() { return myIndexFromBottom; }

    public @NotNull Location location() { return getStackFrame().location(); }

    /** The frame's "this", null in a static or native method. */
    public @Nullable ObjectReference thisObject() { return getStackFrame().thisObject(); }

    /** The local variables visible at the frame's location; none without debug information. */
    public List<LocalVariableProxyImpl> visibleVariables() {
        List<LocalVariableProxyImpl> result = new ArrayList<>();
        try {
            for (LocalVariable variable : getStackFrame().visibleVariables()) result.add(new LocalVariableProxyImpl(this, variable));
        } catch (AbsentInformationException e) {
            return result;
        }
        return result;
    }
}
