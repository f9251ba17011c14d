// Stand-in for the IntelliJ Platform's Notifications: the topic notifications are published on.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Notifications {
    @Topic.AppLevel
    Topic<Notifications> TOPIC = new Topic<>("Notification", Notifications.class, Topic.BroadcastDirection.NONE);

    default void notify(@NotNull Notification notification) {
    }

    final class Bus {
        private Bus() {
        }

        /** Publishes a notification on the application's bus and writes it to the log. */
        public static void notify(@NotNull Notification notification, @Nullable Project project) {
            Logger.getInstance(Notifications.class).info("[" + notification.getType() + "] " + notification.getTitle()
                    + (notification.getContent().isEmpty() ? "" : ": " + notification.getContent()));
            // The project is ignored and the application bus always used; the platform publishes
            // to a given project's bus.
            ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).notify(notification);
        }
    }
}
