// Stand-in for the IntelliJ Platform's XBreakpoint: a breakpoint with its condition and log expression.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.Nullable;

public interface XBreakpoint<P extends XBreakpointProperties> {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    @Nullable XExpression getConditionExpression();

    void setConditionExpression(@Nullable XExpression condition);

    @Nullable XExpression getLogExpressionObject();

    void setLogExpressionObject(@Nullable XExpression expression);

    @Nullable P getProperties();

    XBreakpointType<?, P> getType();
}
