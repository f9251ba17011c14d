// Stand-in for the IntelliJ Platform's Keymap: the shortcuts bound to each action.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

public interface Keymap {
    @NotNull String getName();

    Shortcut @NotNull [] getShortcuts(@NotNull String actionId);

    void addShortcut(@NotNull String actionId, @NotNull Shortcut shortcut);

    void removeShortcut(@NotNull String actionId, @NotNull Shortcut shortcut);
}
