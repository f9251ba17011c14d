// Stand-in for the IntelliJ Platform's StackFrameProxyImpl: a JDI stack frame with its thread and its index from the bottom.
package com.intellij.debugger.jdi;

import com.sun.jdi.AbsentInformationException;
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
    private final StackFrame myFrame;
    private final int myIndexFromBottom;

    public StackFrameProxyImpl(@NotNull ThreadReferenceProxyImpl threadProxy, @NotNull StackFrame frame, int indexFromBottom) {
        myThread = threadProxy;
        myFrame = frame;
        myIndexFromBottom = indexFromBottom;
    }

    public @NotNull ThreadReferenceProxyImpl threadProxy() { return myThread; }

    public @NotNull StackFrame getStackFrame() { return myFrame; }

    public int getIndexFromBottom() { return myIndexFromBottom; }

    public @NotNull Location location() { return myFrame.location(); }

    /** The frame's "this", null in a static or native method. */
    public @Nullable ObjectReference thisObject() { return myFrame.thisObject(); }

    /** The local variables visible at the frame's location; none without debug information. */
    public List<LocalVariableProxyImpl> visibleVariables() {
        List<LocalVariableProxyImpl> result = new ArrayList<>();
        try {
            for (LocalVariable variable : myFrame.visibleVariables()) result.add(new LocalVariableProxyImpl(this, variable));
        } catch (AbsentInformationException e) {
            return result;
        }
        return result;
    }
}
