// Stand-in for the IntelliJ Platform's XBreakpointManager: the project's breakpoints.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XBreakpointManager {
    XBreakpoint<?> @NotNull [] getAllBreakpoints();

    <T extends XBreakpointProperties> @NotNull XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type,
                                                                                   @NotNull String fileUrl, int line,
                                                                                   @Nullable T properties);

    void removeBreakpoint(@NotNull XBreakpoint<?> breakpoint);
}
