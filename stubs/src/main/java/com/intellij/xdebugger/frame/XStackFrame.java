// Stand-in for the IntelliJ Platform's XStackFrame: a frame of a suspended thread.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XStackFrame {
    public @Nullable Object getEqualityObject() {
        return null;
    }

    public @Nullable XDebuggerEvaluator getEvaluator() {
        return null;
    }

    public @Nullable XSourcePosition getSourcePosition() {
        return null;
    }

    /** Shows the frame as its file name and one-based line; a frame without a position shows nothing. */
    public void customizePresentation(@NotNull ColoredTextContainer component) {
        XSourcePosition position = getSourcePosition();
        if (position != null) {
            component.append(position.getFile().getName() + ":" + (position.getLine() + 1), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        }
    }
}
