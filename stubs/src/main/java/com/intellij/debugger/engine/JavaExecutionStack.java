// Stand-in for the IntelliJ Platform's JavaExecutionStack: the frames of a suspended JVM thread, each made by the first
// position manager that makes one (PositionManagerEx.createStackFrame), else a plain Java frame.
package com.intellij.debugger.engine;

import com.intellij.debugger.PositionManager;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.debugger.jdi.ThreadReferenceProxyImpl;
import com.intellij.debugger.ui.impl.watch.MethodsTracker;
import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.sun.jdi.IncompatibleThreadStateException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class JavaExecutionStack extends XExecutionStack {
    private final ThreadReferenceProxyImpl myThreadProxy;
    private final DebugProcessImpl myDebugProcess;

    /**
     * current is ignored in this stub; IntelliJ uses it to pick the thread's icon.
     */
    public JavaExecutionStack(@NotNull ThreadReferenceProxyImpl threadProxy, @NotNull DebugProcessImpl debugProcess, boolean current) {
        super(threadProxy.getThreadReference().name());
        myThreadProxy = threadProxy;
        myDebugProcess = debugProcess;
    }

    public @NotNull ThreadReferenceProxyImpl getThreadProxy() { return myThreadProxy; }

    @Override
    public @Nullable XStackFrame getTopFrame() {
        try {
            return myThreadProxy.frameCount() > 0 ? createStackFrame(myThreadProxy.frame(0), new MethodsTracker()) : null;
        } catch (IncompatibleThreadStateException e) {
            return null;
        }
    }

    @Override
    public void computeStackFrames(int firstFrameIndex, @NotNull XStackFrameContainer container) {
        List<XStackFrame> frames = new ArrayList<>();
        MethodsTracker tracker = new MethodsTracker();
        try {
            int count = myThreadProxy.frameCount();
            for (int i = firstFrameIndex; i < count; i++) frames.add(createStackFrame(myThreadProxy.frame(i), tracker));
        } catch (IncompatibleThreadStateException e) {
            container.errorOccurred("The thread is not suspended: " + myThreadProxy.getThreadReference().name());
            return;
        }
        container.addStackFrames(frames, true);
    }

    private @NotNull XStackFrame createStackFrame(@NotNull StackFrameProxyImpl frame, @NotNull MethodsTracker tracker) {
        for (PositionManager manager : myDebugProcess.getPositionManagers()) {
            if (manager instanceof PositionManagerEx managerEx) {
                XStackFrame made = managerEx.createStackFrame(frame, myDebugProcess, frame.location());
                if (made != null) return made;
            }
        }
        return new JavaStackFrame(new StackFrameDescriptorImpl(frame, tracker), true);
    }
}
