// Stand-in for the IntelliJ Platform's XExecutionStack: the frames of one suspended thread.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;

public abstract class XExecutionStack {
    private final String displayName;
    private final Icon icon;

    protected XExecutionStack(@NotNull String displayName) {
        this(displayName, null);
    }

    protected XExecutionStack(@NotNull String displayName, @Nullable Icon icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public final @NotNull String getDisplayName() {
        return displayName;
    }

    public final @Nullable Icon getIcon() {
        return icon;
    }

    public abstract @Nullable XStackFrame getTopFrame();

    public abstract void computeStackFrames(int firstFrameIndex, @NotNull XStackFrameContainer container);

    public interface XStackFrameContainer extends XValueCallback {
        void addStackFrames(@NotNull List<? extends XStackFrame> stackFrames, boolean last);

        void errorOccurred(@NotNull String errorMessage);
    }
}
