// Stand-in for the IntelliJ Platform's AnActionButtonUpdater: decides whether a ToolbarDecorator button is enabled.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public interface AnActionButtonUpdater {
    boolean isEnabled(@NotNull AnActionEvent e);
}
