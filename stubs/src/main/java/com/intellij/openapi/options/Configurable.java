// Stand-in for the IntelliJ Platform's Configurable: a named settings page.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Configurable extends UnnamedConfigurable {
    @NotNull String getDisplayName();

    default @Nullable String getHelpTopic() {
        return null;
    }

    interface Composite {
        Configurable @NotNull [] getConfigurables();
    }

    interface NoScroll {
    }

    interface NoMargin {
    }

    interface Beta {
    }

    interface WithEpDependencies {
        @NotNull java.util.Collection<com.intellij.openapi.extensions.BaseExtensionPointName<?>> getDependencies();
    }
}
