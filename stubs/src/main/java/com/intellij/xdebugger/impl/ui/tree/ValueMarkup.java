// Stand-in for the IntelliJ Platform's ValueMarkup: a label shown next to a debugger value.
package com.intellij.xdebugger.impl.ui.tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public class ValueMarkup {
    private final String text;
    private final Color color;
    private final String toolTipText;

    public ValueMarkup(@NotNull String text, @Nullable Color color, @Nullable String toolTipText) {
        this.text = text;
        this.color = color;
        this.toolTipText = toolTipText;
    }

    public @NotNull String getText() {
        return text;
    }

    public @Nullable Color getColor() {
        return color;
    }

    public @Nullable String getToolTipText() {
        return toolTipText;
    }
}
