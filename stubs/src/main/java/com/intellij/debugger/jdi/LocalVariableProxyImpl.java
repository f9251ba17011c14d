// Stand-in for the IntelliJ Platform's LocalVariableProxyImpl: a JDI local variable of a frame.
package com.intellij.debugger.jdi;

import com.sun.jdi.LocalVariable;
import org.jetbrains.annotations.NotNull;

public class LocalVariableProxyImpl {
    private final StackFrameProxyImpl myFrame;
    private final LocalVariable myVariable;

    public LocalVariableProxyImpl(@NotNull StackFrameProxyImpl frame, @NotNull LocalVariable variable) {
        myFrame = frame;
        myVariable = variable;
    }

    public @NotNull StackFrameProxyImpl getFrame() { return myFrame; }

    public @NotNull LocalVariable getVariable() { return myVariable; }

    public String name() { return myVariable.name(); }

    public String typeName() { return myVariable.typeName(); }
}
