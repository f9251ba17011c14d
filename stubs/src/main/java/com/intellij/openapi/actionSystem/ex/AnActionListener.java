// Stand-in for the IntelliJ Platform's AnActionListener: told before and after actions run.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface AnActionListener {
    Topic<AnActionListener> TOPIC = new Topic<>("action changes", AnActionListener.class);

    default void beforeActionPerformed(@NotNull AnAction action, @NotNull AnActionEvent event) {
    }

    default void afterActionPerformed(@NotNull AnAction action, @NotNull AnActionEvent event, @NotNull AnActionResult result) {
    }

    default void beforeEditorTyping(char c, @NotNull DataContext dataContext) {
    }

    default void beforeShortcutTriggered(@NotNull Shortcut shortcut, @NotNull List<AnAction> actions, @NotNull DataContext dataContext) {
    }
}
