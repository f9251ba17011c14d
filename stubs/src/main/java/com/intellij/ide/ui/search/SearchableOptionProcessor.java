// Stand-in for the IntelliJ Platform's SearchableOptionProcessor: collects words that lead settings search to a page.
package com.intellij.ide.ui.search;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SearchableOptionProcessor {
    public abstract void addOptions(@NotNull String text, @Nullable String path, @Nullable String hit, @NotNull String configurableId,
                                    @Nullable String configurableDisplayName, boolean applyStemming);

    public void addOption(@NotNull String option, @Nullable String path, @Nullable String hit, @NotNull String configurableId,
                          @Nullable String configurableDisplayName) {
        addOptions(option, path, hit, configurableId, configurableDisplayName, false);
    }
}
