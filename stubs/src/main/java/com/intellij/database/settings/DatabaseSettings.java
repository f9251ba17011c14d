// Stand-in for the IntelliJ Platform's DatabaseSettings: settings of the database support.
package com.intellij.database.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;

import java.util.List;

@Service
public final class DatabaseSettings {
    /** Where a query made from a live template goes. */
    public enum ContextTemplateTarget { APPEND_TO_EXISTING_CONSOLE, NEW_CONSOLE }

    /** A way to pick what a console runs: the selection, or else the whole console text. */
    public static final class ExecOption {
        private final @NotNull String name;

        public ExecOption(@NotNull String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private volatile @NotNull ContextTemplateTarget contextTemplateTarget = ContextTemplateTarget.APPEND_TO_EXISTING_CONSOLE;
    private volatile @NotNull List<ExecOption> execOptions = List.of(new ExecOption("Selection or console"));

    public static @NotNull DatabaseSettings getSettings() {
        return ApplicationManager.getApplication().getService(DatabaseSettings.class);
    }

    public @NotNull ContextTemplateTarget getContextTemplateTarget() {
        return contextTemplateTarget;
    }

    public void setContextTemplateTarget(@NotNull ContextTemplateTarget target) {
        contextTemplateTarget = target;
    }

    public @NotNull List<ExecOption> getExecOptions() {
        return execOptions;
    }

    public void setExecOptions(@NotNull List<ExecOption> options) {
        execOptions = List.copyOf(options);
    }
}
