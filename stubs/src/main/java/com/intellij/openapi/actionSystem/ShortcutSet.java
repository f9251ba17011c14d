// Stand-in for the IntelliJ Platform's ShortcutSet.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface ShortcutSet {
    Shortcut @NotNull [] getShortcuts();

    default boolean hasShortcuts() {
        return getShortcuts().length > 0;
    }
}
