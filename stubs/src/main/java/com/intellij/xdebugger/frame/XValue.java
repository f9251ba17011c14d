// Stand-in for the IntelliJ Platform's XValue: a value shown by the debugger.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public abstract class XValue {
    public abstract void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place);
}
