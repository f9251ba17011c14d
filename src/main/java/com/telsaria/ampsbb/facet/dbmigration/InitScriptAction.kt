/*
 * Notification button that hands off to a registered IDE action creating an initial Flyway script
 * or Liquibase changelog. A click expires the notification, picks the action ID from isFlyway, and
 * dispatches a new event to that action.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class InitScriptAction(
    val dataSource: SpringDataSource,
    notificationText: String,
    private val isFlyway: Boolean
) : NotificationAction(notificationText) {

    override fun actionPerformed(e: AnActionEvent, notification: Notification) {
        notification.expire()
        val actionId = if (isFlyway)
            "com.telsaria.ampjpb.createInitFlywayAction"
        else
            "com.telsaria.ampjpb.createInitLiquibaseChangeLog"
        // If no action is registered under that ID, the click does nothing more.
        val action = ActionManager.getInstance().getAction(actionId) ?: return
        // The new event's data context answers only the project key and returns null for every
        // other key.
        val event = AnActionEvent.createFromDataContext(e.place, null) { id ->
            when {
                CommonDataKeys.PROJECT.`is`(id) -> e.project
                else -> null
            }
        }
        action.actionPerformed(event)
    }

}
