// Stand-in for the IntelliJ Platform's JavaStackFrame: a debugger frame shown from a stack frame descriptor.
package com.intellij.debugger.engine;

import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl;
import com.intellij.xdebugger.frame.XStackFrame;
import org.jetbrains.annotations.NotNull;

public class JavaStackFrame extends XStackFrame {
    private final StackFrameDescriptorImpl myDescriptor;

    /**
     * update is ignored here; in IntelliJ it refreshes the descriptor's representation.
     */
    public JavaStackFrame(@NotNull StackFrameDescriptorImpl descriptor, boolean update) {
        myDescriptor = descriptor;
    }

    public @NotNull StackFrameDescriptorImpl getDescriptor() { return myDescriptor; }

    @Override public Object getEqualityObject() { return myDescriptor.getLabel(); }
}
