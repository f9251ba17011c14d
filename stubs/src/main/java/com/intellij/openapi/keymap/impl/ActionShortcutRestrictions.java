// Stand-in for the IntelliJ Platform's ActionShortcutRestrictions: the stand-in restricts no action's shortcuts.
package com.intellij.openapi.keymap.impl;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public class ActionShortcutRestrictions {
    public static @NotNull ActionShortcutRestrictions getInstance() {
        return ApplicationManager.getApplication().getService(ActionShortcutRestrictions.class);
    }

    public @NotNull ShortcutRestrictions getForActionId(@NotNull String actionId) {
        return ShortcutRestrictions.NO_RESTRICTIONS;
    }
}
