// Stand-in for the IntelliJ Platform's XBreakpointType: a kind of breakpoint, registered as an extension.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
    public static final ExtensionPointName<XBreakpointType> EXTENSION_POINT_NAME =
            ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

    private final String id;
    private final String title;

    protected XBreakpointType(@NotNull String id, @NotNull String title) {
        this.id = id;
        this.title = title;
    }

    public final @NotNull String getId() {
        return id;
    }

    public @NotNull String getTitle() {
        return title;
    }
}
