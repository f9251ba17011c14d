// Stand-in for Gradle's CommandLineOption: an option's names and whether it takes values.
package org.gradle.cli;

import java.util.List;

public class CommandLineOption {
    private final List<String> names;
    private boolean argument;
    private String description;

    CommandLineOption(List<String> names) {
        this.names = names;
    }

    public List<String> getOptions() {
        return names;
    }

    public CommandLineOption hasArgument() {
        argument = true;
        return this;
    }

    /**
     * Same as hasArgument here; in Gradle it lets the option take several values.
     */
    public CommandLineOption hasArguments() {
        argument = true;
        return this;
    }

    boolean takesArgument() {
        return argument;
    }

    public CommandLineOption hasDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }
}
