// Stand-in for the IntelliJ Platform's NotificationGroupManager: the notification groups by id.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationGroupManager {
    private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

    public static @NotNull NotificationGroupManager getInstance() {
        return ApplicationManager.getApplication().getService(NotificationGroupManager.class);
    }

    /** A group declared in a plugin.xml, or made on first use. */
    public @NotNull NotificationGroup getNotificationGroup(@NotNull String groupId) {
        return groups.computeIfAbsent(groupId, NotificationGroup::new);
    }
}
