// Stand-in for the IntelliJ Platform's TextConsoleBuilderFactory: builders of the Swing console view.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TextConsoleBuilderFactory {
    private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

    public static @NotNull TextConsoleBuilderFactory getInstance() {
        return INSTANCE;
    }

    public @NotNull TextConsoleBuilder createBuilder(@NotNull Project project) {
        return new TextConsoleBuilder() {
            private final List<Filter> filters = new ArrayList<>();
            private boolean viewer;

            @Override
            public @NotNull ConsoleView getConsole() {
                ConsoleView console = new ConsoleViewImpl(project, viewer);
                for (Filter filter : filters) console.addMessageFilter(filter);
                return console;
            }

            @Override
            public void addFilter(@NotNull Filter filter) {
                filters.add(filter);
            }

            @Override
            public void setViewer(boolean isViewer) {
                viewer = isViewer;
            }
        };
    }
}
