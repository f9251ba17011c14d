// Stand-in for the IntelliJ Platform's ActionShortcutProvider: an action whose shortcut it shows.
package com.intellij.ide.util;

import org.jetbrains.annotations.NotNull;

public interface ActionShortcutProvider {
    @NotNull String getActionIdForShortcut();
}
