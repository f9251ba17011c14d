/*
 * Runs a Liquibase update from the IDE: on the EDT it opens an update dialog for the changelog in
 * the active editor, then, depending on how the dialog closed, stops, previews the update SQL,
 * updates from a scratch changelog, or hands a regular changelog to JpaLiquibaseUpdateProcess. The
 * scratch update and the SQL generation run as synchronous, cancellable progress tasks whose
 * compute methods return failures as values rather than throwing. The caller then checks that
 * value to choose between an error dialog and a success path. Cancelling either task arrives as a
 * CancellationException and becomes a warning notification. After a preview, launch() runs the use
 * case again so the dialog comes back.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.EDT
import com.telsaria.ampintellij.UseCase
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.LiquibaseUpdateResult
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.CanceledProgressAction
import com.telsaria.ampjpb.util.HProgressManager
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilBase

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

import liquibase.ext.intellij.snapshot.HSqlUtil

/**
 * The event supplies the editor context used to find the changelog; initDataStore is only passed
 * on to the update dialog.
 */
class JpaLiquibaseUpdateUseCase(
        val event: AnActionEvent,
        val project: Project,
        private val initDataStore: DataStore? = null
) : UseCase<Unit> {
    override suspend fun run() {
        // Everything runs on the EDT because the modal dialogs here, and the synchronous progress
        // runs, are started from this block.
        withContext(EDT) {
            val liquibaseChangeLogFile = getLiquibaseChangeLogFile()
            val liquibaseUpdateDialog = LiquibaseUpdateDialog(project, liquibaseChangeLogFile, initDataStore)
            val exitCode = liquibaseUpdateDialog.showAndGetExitCode()
            val changeLogFile = liquibaseUpdateDialog.changeLogFile
            // Cancelling, or closing without a changelog, ends the use case before any documents
            // are saved.
            if (exitCode == DialogWrapper.CANCEL_EXIT_CODE || changeLogFile == null) return@withContext
            // Writes unsaved editor changes to disk so that the steps below, which work from the
            // changelog's files, see the edited content.
            FileDocumentManager.getInstance().saveAllDocuments()

            // exit code 3: the dialog was closed to preview the update SQL
            if (exitCode == 3) {
                // Any IllegalStateException from resolving the changelog is thrown outside the try
                // below, so it leaves run() rather than becoming a notification.
                showUpdateSql(changeLogFile, liquibaseUpdateDialog)
                return@withContext
            }

            val dataStore = liquibaseUpdateDialog.dataStore
            // Only relational stores can be updated; any other store ends the use case with no
            // message.
            if (dataStore !is AbstractRdbmsStore) return@withContext

            try {
                val changeLogVf = changeLogFile.virtualFile
                val contexts = liquibaseUpdateDialog.contexts
                val labels = liquibaseUpdateDialog.labels
                // A scratch changelog takes a separate route through the plugin's own Liquibase
                // command and never reaches JpaLiquibaseUpdateProcess.
                if (ScratchUtil.isScratch(changeLogVf)) {
                    updateScratchChangeLog(changeLogVf, dataStore.dbProperties, contexts, labels)
                    return@withContext
                }
                val updateProcess = JpaLiquibaseUpdateProcess(project, changeLogFile, dataStore, contexts, labels, liquibaseUpdateDialog.logLevel)
                val updateChangeLogResult = updateProcess.run()
                // Only a launch failure is reported here; every other result passes without a
                // notification from this method.
                if (updateChangeLogResult is LiquibaseUpdateResult.LaunchError) {
                    val hNotificationManager = HNotificationManager.getInstance(project)
                    hNotificationManager.showNotification("Error liquibase updating",
                            "DB changelog file: " + changeLogVf.path + "\n" +
                                    updateChangeLogResult.message, NotificationType.WARNING)
                    return@withContext
                }
            } catch (e: Exception) {
                val hNotificationManager = HNotificationManager.getInstance(project)
                // Any exception thrown while updating, including from the scratch route, ends up
                // as a warning that shows only its message.
                hNotificationManager.showNotification(e.message, NotificationType.WARNING)
            }
        }
    }

    /**
     * Returns null when there is no editor, no PSI file for it, or the file is not recognised as a
     * changelog; the dialog then receives null.
     */
    private fun getLiquibaseChangeLogFile(): PsiFile? {
        val editor = CommonDataKeys.EDITOR.getData(event.dataContext) ?: return null
        val psiFile = PsiUtilBase.getPsiFileInEditor(editor, project) ?: return null
        return if (LiquibaseConstant.isLiquibaseChangeLog(psiFile)) psiFile else null
    }

    private fun updateScratchChangeLog(changeLogVf: VirtualFile,
                                       dbProperties: DbProperties,
                                       contexts: String?,
                                       labels: String?) {
        val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
        try {
            val updateResult = HProgressManager.getInstance(project)
                    .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<Any?> {
                        override val progressTitle: String = LiquibaseResourceBundle.message("liquibase.update")

                        // Returns null on success and the caught exception on failure, so the
                        // caller can tell the two apart with an is Exception check.
                        override fun compute(): Any? {
                            return try {
                                val sqlFile = VfsUtil.virtualToIoFile(changeLogVf)
                                // The file name is passed together with its parent directory, so
                                // the command is given the scratch file's own folder rather than a
                                // project path.
                                liquibaseCommandManager.updateUsePluginLiquibase(sqlFile.name,
                                        DbProperties.prepareDbProperties(project, dbProperties), contexts, labels,
                                        sqlFile.parent);
                                null
                            } catch (e: Exception) {
                                return e
                            }
                        }
                    })

            if (updateResult is Exception) {
                DiffGeneratorErrorDialog.show(project, updateResult, dbProperties.type, LiquibaseResourceBundle.message("show.sql.error"))
            } else {
                // A null URL is shown as an empty string in the success message.
                HNotificationManager.getInstance(project).showNotification(LiquibaseResourceBundle.message("update.successful", dbProperties.url ?: ""))
            }
        } catch (e: CancellationException) {
            val hNotificationManager = HNotificationManager.getInstance(project)
            hNotificationManager.showNotification(LiquibaseResourceBundle.message("updating.database.canceled"), NotificationType.WARNING)
        }
    }

    private fun showUpdateSql(changeLogFile: PsiFile,
                              liquibaseUpdateDialog: LiquibaseUpdateDialog) {
        val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
        val changeLogResolveInfo = liquibaseCommandManager
                .resolveChangeLogInfo(changeLogFile.virtualFile) ?: throw
        IllegalStateException(LiquibaseResourceBundle.message("unable.to.resolve.changelog.info"))
        // Prepared once, outside the progress task, and used for generation; the reformatting
        // below is given the dialog's unprepared properties instead.
        val dbProperties = DbProperties.prepareDbProperties(project, liquibaseUpdateDialog.dbProperties)
        try {
            val sqlSourceInfo = HProgressManager.getInstance(project)
                    .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<SqlSourceInfo> {
                        override val progressTitle: String = LiquibaseResourceBundle.message("generating.sql")

                        override fun compute(): SqlSourceInfo {
                            return try {
                                // The path and classpath come from the resolved changelog info,
                                // not from the PSI file.
                                val sql = liquibaseCommandManager.generateUpdateSql(changeLogResolveInfo.changeLogPath,
                                        dbProperties, liquibaseUpdateDialog.contexts, liquibaseUpdateDialog.labels,
                                        changeLogResolveInfo.changeLogClassPath)
                                SqlSourceInfo(sql, null)
                            } catch (e: Exception) {
                                return SqlSourceInfo(null, e)
                            }
                        }
                    })

            // The exception is checked first, so a failure always wins; when both fields are null,
            // nothing is shown and the use case does not run again.
            if (sqlSourceInfo.exception != null) {
                DiffGeneratorErrorDialog.show(project, sqlSourceInfo.exception, dbProperties.type, LiquibaseResourceBundle.message("show.sql.error"))
            } else if (sqlSourceInfo.sql != null) {
                val reformattedSql = HSqlUtil.reformatSql(liquibaseUpdateDialog.dbProperties, sqlSourceInfo.sql!!, project)
                val sqlPreviewDialog = SqlPreviewDialog(reformattedSql, project)
                sqlPreviewDialog.show()
                // run the use case again so the update dialog reappears after the preview
                launch()
            }
        } catch (e: CancellationException) {
            val hNotificationManager = HNotificationManager.getInstance(project)
            hNotificationManager.showNotification(LiquibaseResourceBundle.message("generating.sql.canceled"), NotificationType.WARNING)
        }
    }

    /**
     * Holds the outcome of SQL generation: either the generated SQL or the exception that stopped
     * it, so it can cross the progress boundary without being thrown.
     */
    private class SqlSourceInfo(val sql: String?, val exception: Exception?)
}
