// Stand-in for the IntelliJ Platform's SearchableConfigurable: a settings page with an id.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SearchableConfigurable extends Configurable {
    @NotNull String getId();

    default @Nullable Runnable enableSearch(String option) {
        return null;
    }

    interface Parent extends SearchableConfigurable, Composite {
        default boolean hasOwnContent() {
            return false;
        }
    }
}
