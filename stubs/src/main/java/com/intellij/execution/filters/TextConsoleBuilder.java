// Stand-in for the IntelliJ Platform's TextConsoleBuilder: makes a console view, with filters added to it.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;
import org.jetbrains.annotations.NotNull;

public abstract class TextConsoleBuilder {
    public abstract @NotNull ConsoleView getConsole();

    public abstract void addFilter(@NotNull Filter filter);

    public abstract void setViewer(boolean isViewer);
}
