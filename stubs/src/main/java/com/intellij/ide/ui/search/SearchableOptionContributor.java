// Stand-in for the IntelliJ Platform's SearchableOptionContributor: an extension that feeds settings search.
package com.intellij.ide.ui.search;

import org.jetbrains.annotations.NotNull;

public abstract class SearchableOptionContributor {
    public abstract void processOptions(@NotNull SearchableOptionProcessor processor);
}
