// Stand-in for the IntelliJ Platform's RunAnythingCommandLineProvider: its parsed command line.
package com.intellij.ide.actions.runAnything.activity;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Only the nested CommandLine is declared here. The IntelliJ Platform provider also has the
 * completion and run methods that subclasses implement.
 */
public abstract class RunAnythingCommandLineProvider {
    public static final class CommandLine {
        private final List<String> parameters;
        private final List<String> completedParameters;
        private final String helpCommand;
        private final String command;
        private final String prefix;
        private final String toComplete;

        public CommandLine(@NotNull List<String> parameters, @NotNull List<String> completedParameters,
                           @NotNull String helpCommand, @NotNull String command, @NotNull String prefix,
                           @NotNull String toComplete) {
            this.parameters = parameters;
            this.completedParameters = completedParameters;
            this.helpCommand = helpCommand;
            this.command = command;
            this.prefix = prefix;
            this.toComplete = toComplete;
        }

        public @NotNull List<String> getParameters() {
            return parameters;
        }

        public @NotNull List<String> getCompletedParameters() {
            return completedParameters;
        }

        public @NotNull String getHelpCommand() {
            return helpCommand;
        }

        public @NotNull String getCommand() {
            return command;
        }

        public @NotNull String getPrefix() {
            return prefix;
        }

        public @NotNull String getToComplete() {
            return toComplete;
        }
    }
}
