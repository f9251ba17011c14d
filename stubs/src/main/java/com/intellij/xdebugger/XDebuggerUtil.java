// Stand-in for the IntelliJ Platform's XDebuggerUtil: the registered line breakpoint types.
package com.intellij.xdebugger;

import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class XDebuggerUtil {
    private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

    public static @NotNull XDebuggerUtil getInstance() {
        return INSTANCE;
    }

    public XLineBreakpointType<?> @NotNull [] getLineBreakpointTypes() {
        List<XLineBreakpointType<?>> types = new ArrayList<>();
        for (XBreakpointType<?, ?> type : XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
            if (type instanceof XLineBreakpointType) types.add((XLineBreakpointType<?>) type);
        }
        return types.toArray(new XLineBreakpointType<?>[0]);
    }
}
