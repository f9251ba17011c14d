/*
 * Finds and downloads database driver files for data-source creation, and lists the custom data
 * sources set up for a project. Driver URLs come from the shared drivers config state, where the
 * driver is matched by id, and the artifacts manager resolves them to classpath files. A download
 * first asks the user, then loads the artifact list under modal progress. It then runs a
 * cancellable modal task that downloads the latest artifact for each type and stores its version
 * in the config state before the success callback is posted. Reverse-engineering stores are the
 * same list as the custom stores.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.dbdrivers.DatabaseDriversConfigState
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import java.io.IOException
import java.net.URL

class JpaDbDriversManagerExtension : DbDriversManagerExtension {
    override fun getActualDriverURLs(project: Project, driverClassName: String): Array<URL> {
        val artifactsManager = DatabaseArtifactsManager.getInstance()
        val state = DatabaseDriversConfigState.getInstance()
        // The driver's id is compared with the given class name; when no driver matches, an empty
        // array is returned and nothing fails.
        val driver = state.drivers.firstOrNull { it.id == driverClassName } ?: return arrayOf()
        // Only classpath elements that already exist are returned, each turned into a URL through
        // its URI.
        return artifactsManager.getExistsClasspathElements(driver)
            .map { it.toURI().toURL() }
            .toTypedArray()
    }

    override fun downloadDriversAndSaveState(project: Project, dbTypes: List<DbType>, successCallback: Runnable) {
        // Builds text such as "class 'a'" for one type or "classes 'a', 'b'" for two; a type
        // without a driver class is named by its Java class name.
        val driverClassMsg = (if (dbTypes.size == 1) "class " else "classes ") +
                dbTypes.joinToString(", ") {
                    val driverClass = it.driverClass ?: it::class.java.name
                    "'$driverClass'"
                }

        val res = Messages.showYesNoDialog(
            project, DbDriversBundle.message("driver.0.not.found",
                driverClassMsg),
            DbDriversBundle.message("driver.files.not.found"), DbDriversBundle.message("download.driver.files"),
            Messages.getCancelButton(), Messages.getWarningIcon()
        )
        // Index 0 is the download button, so cancelling or closing the dialog returns with nothing
        // downloaded.
        if (res != 0) {
            return
        }

        val artifactsManager = DatabaseArtifactsManager.getInstance()
        // An empty artifact list leaves nothing to download, so a warning is shown and no task is
        // queued.
        if (artifactsManager.loadArtifactsWithModalProgress().isEmpty()) {
            HNotificationManager.getInstance(project).showNotification(
                DbDriversBundle.message("artifact.drivers.files.unload"),
                NotificationType.WARNING
            )
            return
        }

        // The true argument makes the task cancellable; its body runs off the UI thread, so
        // dialogs and the callback are posted back with invokeLater.
        object : Task.Modal(project, DbDriversBundle.message("downloading.driver.files"), true) {
            override fun run(indicator: ProgressIndicator) {
                val application = ApplicationManager.getApplication()
                try {
                    for (dbType in dbTypes) {
                        val downloadedVersion = artifactsManager.downloadLastArtifact(dbType)

                                if (downloadedVersion == null) {
                                    application.invokeLater {
                                        Messages.showMessageDialog(
                                            project, DbDriversBundle.message("driver.files.were.not.loaded"),
                                            DbDriversBundle.message("download.driver.files"), Messages.getErrorIcon()
                                        )
                                    }
                                    // The first failed download ends the loop. Versions already
                                    // stored for earlier types stay saved, and the success
                                    // callback is not run.
                                    return
                                } else {
                                    // Each type passed here must have a driver class, or the
                                    // non-null assertion throws.
                                    val driverClass = dbType.driverClass!!
                                    val dbDriver = DatabaseDriversConfigState.getInstance().getOrCreateDriver(driverClass)
                                    dbDriver.version = downloadedVersion.version
                                }
                    }

                    // Reached only after every type was downloaded and had its version stored.
                    application.invokeLater(successCallback)
                } catch (e: IOException) {
                    HNotificationManager.getInstance(project).showNotification(
                        e.message + "\n " + DbDriversBundle.message("please.check.internet.connection"),
                        NotificationType.WARNING
                    )
                }
            }
        }.queue()
    }

    override fun getCustomDataStores(project: Project): List<CustomDataStore> {
        val jpbDataSourceConfig = JpbDataSourceConfig.getInstance(project)
        return jpbDataSourceConfig.customDataSources.map { CustomDataStore(project, it) }
    }

    override fun getReverseEngineeringDataStores(project: Project): List<DataStore> {
        return getCustomDataStores(project)
    }
}
