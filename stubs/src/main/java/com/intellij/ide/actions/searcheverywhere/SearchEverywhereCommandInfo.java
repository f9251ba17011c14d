// Stand-in for the IntelliJ Platform's SearchEverywhereCommandInfo: a "/command" that narrows a search.
package com.intellij.ide.actions.searcheverywhere;

import org.jetbrains.annotations.NotNull;

public class SearchEverywhereCommandInfo {
    private final String command;
    private final String definition;
    private final SearchEverywhereContributor<?> contributor;

    public SearchEverywhereCommandInfo(@NotNull String command, @NotNull String definition,
                                       @NotNull SearchEverywhereContributor<?> contributor) {
        this.command = command;
        this.definition = definition;
        this.contributor = contributor;
    }

    public @NotNull String getCommand() {
        return command;
    }

    public @NotNull String getDefinition() {
        return definition;
    }

    public @NotNull SearchEverywhereContributor<?> getContributor() {
        return contributor;
    }

    public @NotNull String getCommandWithPrefix() {
        return "/" + command;
    }
}
