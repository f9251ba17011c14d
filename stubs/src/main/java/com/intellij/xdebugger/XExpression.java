// Stand-in for the IntelliJ Platform's XExpression: an expression text for the debugger.
package com.intellij.xdebugger;

import org.jetbrains.annotations.NotNull;

public interface XExpression {
    @NotNull String getExpression();
}
