/*
 * Adapts DbDriversManager to this plugin. Driver lookup goes to DbDriversManagerExtension with a
 * debug log of the result, and notifications go through HNotificationManager.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.dbdrivers.DbDriversManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.net.URL

class JpaDbDriversManager : DbDriversManager() {

    /**
     * Returns the extension's URLs unchanged. The debug line lists their paths joined by ", ", for
     * example two driver jars appear as "path1, path2".
     */
    override fun getActualDriverURLs(project: Project, driverClassName: String): Array<URL> {
        return DbDriversManagerExtension.getInstance().getActualDriverURLs(project, driverClassName).also {
            Logger.getInstance(JpaDbDriversManager::class.java).debug("Actual Driver URLs for $driverClassName: ${it.joinToString(", ") { url -> url.path }}")
        }
    }

    /**
     * Uses the static HNotificationManager call, which takes no project.
     */
    override fun showNotification(message: String, type: NotificationType) {
        HNotificationManager.showNotification_(message, type)
    }
}
