// Stand-in for the IntelliJ Platform's remote servers LoggingHandlerImpl: a log printed to a console view.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class LoggingHandlerImpl extends LoggingHandlerBase {
    private final ConsoleView myConsole;

    public LoggingHandlerImpl(@NotNull String presentableName, @NotNull Project project) {
        super(presentableName);
        myConsole = new ConsoleViewImpl(project, true);
        Disposer.register(this, myConsole);
    }

    public @NotNull ConsoleView getConsole() { return myConsole; }

    @Override public @NotNull JComponent getComponent() { return myConsole.getComponent(); }

    public void print(@NotNull String s) { myConsole.print(s, ConsoleViewContentType.NORMAL_OUTPUT); }

    public void printlnSystemMessage(@NotNull String s) { myConsole.print(s + "\n", ConsoleViewContentType.SYSTEM_OUTPUT); }

    /** A log meant for coloured output; the console shows the text as it comes. */
    public static class Colored extends LoggingHandlerImpl {
        /**
         * The platform's coloured handler decodes ANSI colour codes before printing, while this
         * stub adds no printing of its own, so escape sequences reach the console unchanged.
         */
        public Colored(@NotNull String presentableName, @NotNull Project project) { super(presentableName, project); }
    }
}
