package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

/**
 * The error is shown as a project-level notification rather than a modal dialog.
 */
internal fun showErrorMessage(project: Project, message: String) {
    HNotificationManager.getInstance(project).showNotification(message, NotificationType.ERROR)
}
