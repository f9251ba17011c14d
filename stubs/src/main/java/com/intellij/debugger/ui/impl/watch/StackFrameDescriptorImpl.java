// Stand-in for the IntelliJ Platform's StackFrameDescriptorImpl: how a stack frame is shown (label, icon, markup, position).
package com.intellij.debugger.ui.impl.watch;

import com.intellij.debugger.SourcePosition;
import com.intellij.debugger.impl.DebuggerUtilsEx;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.xdebugger.impl.ui.tree.ValueMarkup;
import com.sun.jdi.Location;
import com.sun.jdi.Method;

import javax.swing.Icon;

public class StackFrameDescriptorImpl {
    private final StackFrameProxyImpl myFrame;
    private final Location myLocation;

    public StackFrameDescriptorImpl(StackFrameProxyImpl frame, MethodsTracker tracker) {
        myFrame = frame;
        myLocation = frame.location();
        Method method = DebuggerUtilsEx.getMethod(myLocation);
        if (method != null) tracker.registerOccurrence(method);
    }

    public StackFrameProxyImpl getFrameProxy() { return myFrame; }

    public Location getLocation() { return myLocation; }

    /**
     * Position, markup and icon are always null, and library content always true, in this stub;
     * IntelliJ works these out for the frame.
     */
    public SourcePosition getSourcePosition() { return null; }

    public ValueMarkup getValueMarkup() { return null; }

    public Icon getIcon() { return null; }

    public boolean isInLibraryContent() { return true; }

    /** "method:line, Class" from the frame's location. */
    public String getLabel() {
        Location location = getLocation();
        if (location == null) return "";
        Method method = DebuggerUtilsEx.getMethod(location);
        return (method == null ? "" : method.name()) + ":" + location.lineNumber() + ", " + location.declaringType().name();
    }
}
