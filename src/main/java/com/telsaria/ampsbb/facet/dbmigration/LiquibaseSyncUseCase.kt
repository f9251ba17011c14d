/*
 * Coroutine use case that saves open editors, then marks a changelog's change sets as applied on a
 * data store by running the sync process. Only launch failures and thrown exceptions reach the
 * user, as warning notifications. Other results show nothing here.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampintellij.EDT
import com.telsaria.ampintellij.UseCase
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.liquibase.LiquibaseUpdateResult
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.intellij.notification.NotificationType
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import kotlinx.coroutines.withContext

class LiquibaseSyncUseCase(
    val project: Project,
    private val changeLogFile: PsiFile,
    private val dataStore: AbstractRdbmsStore
) : UseCase<Unit> {

    override suspend fun run(): Unit = withContext(EDT) {
        // Writes unsaved editor text to disk so the external Liquibase process reads the current
        // changelog.
        FileDocumentManager.getInstance().saveAllDocuments()
        try {
            val changeLogVf = changeLogFile.virtualFile
            val syncChangeLogResult =
                LiquibaseSyncProcess(project, changeLogFile, dataStore).run()
            if (syncChangeLogResult is LiquibaseUpdateResult.LaunchError) {
                HNotificationManager.getInstance(project).showNotification(
                    "Error liquibase synchronization",
                    """
                            DB changelog file: ${changeLogVf.path}
                            ${syncChangeLogResult.message}
                            """.trimIndent(),
                    NotificationType.WARNING
                )
            }
        } catch (e: Exception) {
            // Any exception becomes a warning with its message, so failures are not rethrown to
            // the caller.
            HNotificationManager.getInstance(project)
                .showNotification(e.message, NotificationType.WARNING)
        }
    }
}
