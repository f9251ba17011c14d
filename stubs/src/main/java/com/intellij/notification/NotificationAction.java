// Stand-in for the IntelliJ Platform's NotificationAction: an action shown on a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;

public abstract class NotificationAction extends DumbAwareAction {
    protected NotificationAction(@Nullable String text) {
        super(text);
    }

    @Override
    public final void actionPerformed(@NotNull AnActionEvent e) {
        // A context without a notification passes null on here, where the platform's null check
        // fails at once.
        actionPerformed(e, e.getData(Notification.KEY));
    }

    public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);

    public static @NotNull NotificationAction create(@NotNull String text, @NotNull BiConsumer<? super AnActionEvent, ? super Notification> performAction) {
        return new NotificationAction(text) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
                performAction.accept(e, notification);
            }
        };
    }

    public static @NotNull NotificationAction createSimple(@NotNull String text, @NotNull Runnable performAction) {
        return create(text, (e, notification) -> performAction.run());
    }

    public static @NotNull NotificationAction createSimpleExpiring(@NotNull String text, @NotNull Runnable performAction) {
        return create(text, (e, notification) -> {
            notification.expire();
            performAction.run();
        });
    }
}
