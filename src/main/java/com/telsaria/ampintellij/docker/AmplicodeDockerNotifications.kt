/*
 * Exposes the IDE notification group registered as "Amplicode Docker Suggestions" as one shared
 * value.
 */
package com.telsaria.ampintellij.docker

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager

object AmplicodeDockerNotifications {
    val suggestionsGroup: NotificationGroup =
        NotificationGroupManager.getInstance().getNotificationGroup("Amplicode Docker Suggestions")
}
