// Stand-in for the IntelliJ Platform's XLineBreakpoint: a breakpoint on a line of a file.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
    int getLine();

    @NotNull String getFileUrl();

    @NotNull String getPresentableFilePath();
}
