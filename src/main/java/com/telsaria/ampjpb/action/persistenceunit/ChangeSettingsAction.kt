/*
 * Notification button that opens the persistence unit editor dialog on the loader's default unit,
 * using the project and loader captured when the notification was built rather than data from the
 * click event.
 */
package com.telsaria.ampjpb.action.persistenceunit

import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.ui.entity.PersistenceUnitEditorDialog
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class ChangeSettingsAction(
    private val project: Project,
    private val persistenceUnitLoader: PersistenceUnitLoader
) : NotificationAction("Change settings") {

    override fun actionPerformed(e: AnActionEvent, notification: Notification) {
        PersistenceUnitEditorDialog(project, persistenceUnitLoader.getDefaultPersistenceUnit()).show()
    }
}
