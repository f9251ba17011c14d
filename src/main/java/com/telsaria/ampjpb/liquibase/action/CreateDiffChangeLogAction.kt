/*
 * Builds a Liquibase changelog by comparing either the JPA model or one database against a target
 * database, then lets the user preview and save it. doActionPerformed shows a creation dialog and
 * requests drivers for both connections. It then hands a block that produces a changelog tag to
 * MyDiffGeneratorHandler, whose preview hook calls back into showChangeLogPreviewDialog in this
 * class. That preview step uses getChangeLogFileName and the toolbar place of the triggering event
 * to choose the output location and to decide whether output may go into the selected editor.
 * Subclasses change the dialog, title, file extension and cross-DBMS flag through the open
 * members.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.JpaLiquibaseIntellijDiffGenerationHandler
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.toDatabase
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeBuilder
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import java.util.concurrent.CancellationException
import javax.swing.Icon
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

open class CreateDiffChangeLogAction(text: String = LiquibaseResourceBundle.message("liquibase.diff.db.changelog"),
                                     icon: Icon = JpaIcons.Liquibase.DiffLiquibaseChangelog) : CreateChangeLogAction(text, icon) {

    /**
     * MyDiffGeneratorHandler reads this through virtual dispatch, so a subclass that overrides it,
     * even with a getter, also changes the handler's title.
     */
    protected open val diffDialogTitle: String = LiquibaseResourceBundle.message("diff.liquibase.changelog")
    /**
     * Only the model-based generation path receives this flag; database-to-database diffs do not
     * use it.
     */
    protected open val isCrossDbmsSupport: Boolean = true

    override fun skipLicenseCheck(): Boolean = false

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val creationDialog = createDiffChangeLogDialog(project, e)
        // Cancel ends the action with no message, and so does any dialog that is not an
        // HDialogWrapper; the type check is also what allows showAndGet to be called.
        if (creationDialog !is HDialogWrapper || !creationDialog.showAndGet())
            return

        val databaseArtifactsManager = DatabaseArtifactsManager.getInstance()

        // Drivers are requested for both the source and the target connection, and all generation
        // below happens inside the block given to this call.
        databaseArtifactsManager.loadDriverAndRunAction(
                project,
                arrayOf(creationDialog.sourceDbProperties, creationDialog.targetDbProperties)
        ) {
            try {
                // Writes unsaved editor contents to disk so that generation starts from the text
                // the user currently sees.
                FileDocumentManager.getInstance().saveAllDocuments()
                val sourceDiffType = creationDialog.sourceDiffType
                // A missing target ends the block silently, with neither a notification nor the
                // error dialog.
                val targetDbProperties = creationDialog.targetDbProperties ?: return@loadDriverAndRunAction
                val diffGenerator = MyDiffGeneratorHandler(e, project, targetDbProperties)
                val persistenceUnitName = creationDialog.persistenceUnitName
                val persistenceUnitModuleName = creationDialog.persistenceUnitModuleName
                diffGenerator.persistenceUnitName = persistenceUnitName
                // MODEL compares the JPA model with the target database; any other type compares
                // the source database with the target, or builds an initial changelog from the
                // source alone when isInit is set.
                if (sourceDiffType == DiffChangeLogCreationDialog.DiffType.MODEL) {
                    val diffScope = creationDialog.diffScope
                    diffGenerator.diffAndShow {
                        JpaLiquibaseIntellijDiffGenerationHandler(project, targetDbProperties, persistenceUnitName,
                                diffScope, changeLogFilePath = null, isCrossDbmsSupport = isCrossDbmsSupport,
                                persistenceUnitModuleName = persistenceUnitModuleName).run()
                    }
                } else {
                    val sourceDbProperties = creationDialog.sourceDbProperties ?: return@loadDriverAndRunAction
                    // Dialog values are read here, outside the lambda, so the generation block
                    // captures only plain locals.
                    val isInit = creationDialog.isInit
                    diffGenerator.diffAndShow {
                        if (isInit) {
                            LiquibaseCommandManager.getInstance(project).generateInitChangeLogTag(sourceDbProperties)
                        } else {
                            LiquibaseCommandManager.getInstance(project).generateDiffChangeLogTag(sourceDbProperties, targetDbProperties)
                        }
                    }
                }
            } catch (pce: CancellationException) {
                // This catch must stay before the generic one: CancellationException is an
                // IllegalStateException and would otherwise reach the error dialog, whereas
                // cancellation should only produce a warning notification.
                HNotificationManager.getInstance(project).showNotification(
                        LiquibaseResourceBundle.message("generating.diff.canceled"),
                        NotificationType.WARNING)
            } catch (ex: Exception) {
                // A safe call is used here because targetDbProperties is nullable.
                DiffGeneratorErrorDialog.show(project, ex, creationDialog.targetDbProperties?.type)
            }
        }
    }

    protected open fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo =
            DiffChangeLogCreationDialog(project)

    /**
     * Checked in order: a null event or the structure toolbar gives null, the quick-fix place
     * gives initFileName, and the palette diff gives the first file selected in an editor.
     * Otherwise the event's file is returned only if its extension equals fileExt; with the
     * default, "db.changelog.xml" is returned and "db.changelog.yaml" gives null.
     */
    protected fun getChangeLogFileName(e: AnActionEvent?): String? {
        if (e == null) return null

        if (isActionInPlace(e, "JpaStructureToolBar")) {
            return null
        }

        val project = e.project

        if (isActionInPlace(e, "JpaChangelogQuickFixAction")) {
            return initFileName
        } else if (project != null && isActionInPlace(e, "JpaPaletteDiffAction")) {
            val selectedFiles = FileEditorManager.getInstance(project).selectedFiles
            return selectedFiles.firstOrNull()?.name
        } else {
            val file = e.getData(LangDataKeys.VIRTUAL_FILE) ?: return null
            if (file.extension == fileExt) {
                return file.name
            }
        }

        return null
    }

    /**
     * This value is compared with VirtualFile.extension, which has no leading dot.
     */
    protected open val fileExt: String
        get() = "xml"

    protected open fun showChangeLogPreviewDialog(e: AnActionEvent?, project: Project, changeLogTag: XmlTag,
                                                  dbProperties: DbProperties, persistenceUnitName: String?) {

        val directory = getSelectedDirectory(e)
        // Falls back to initDirectoryName when no directory is selected, so the path may still be
        // null.
        val selectedFilePath = directory?.virtualFile?.path ?: initDirectoryName

        // The tree builder is told to include the new changelog whenever either the initial
        // directory or the initial file name is unknown.
        val treeBuilder = DefaultChangeLogTreeBuilder(project, persistenceUnitName, selectedFilePath,
                initChangeLogName = getChangeLogFileName(e),
                shouldBeIncluded = initDirectoryName == null || initFileName == null)
        // The whole generated tag is stored under a single null DataStore key.
        val initChangeLogTag = mapOf<DataStore?, XmlTag>(null to changeLogTag)
        // Writing into the open editor is enabled only when the action was triggered from the
        // palette diff or quick-fix places.
        val isAvailableTransaction = e != null && (
                isActionInPlace(e, "JpaPaletteDiffAction") ||
                        isActionInPlace(e, "JpaChangelogQuickFixAction"))
        val database = dbProperties.type.toDatabase()
        val changeLogPreviewDialog = ChangeLogPreviewDialog(
                project,
                initChangeLogTag,
                persistenceUnitName,
                changeLogTreeBuilder = treeBuilder,
                toolbarActionsGroup = "com.telsaria.ampjpb.previewDialogActionGroup",
                isGenerateToSelectedEditor = isAvailableTransaction,
                database = database
        )
        // Changelogs are saved only on OK. Entries without a virtual file are dropped before the
        // rest are set as the event's result files, which happens only when an event exists.
        if (changeLogPreviewDialog.showAndGet()) {
            val result = changeLogPreviewDialog.saveToChangeLogs()
            if (e != null) {
                ActionUtils.setResultFiles(e, result.mapNotNull { it.virtualFile })
            }

            // PftService is updated only after a confirmed save.
            PftService.getInstance().update(PremPlace.CHANGE_LOG)
        }
    }

    /**
     * Being inner, this handler can reach the outer action. Both overrides forward to it, so a
     * subclass's title or preview override also applies here; for CreateInitChangeLogAction the
     * handler shows the init title.
     */
    inner class MyDiffGeneratorHandler(e: AnActionEvent?,
                                       project: Project,
                                       dbProperties: DbProperties) : DiffGeneratorHandler(e, project, dbProperties) {

        override val diffDialogTitle: String = this@CreateDiffChangeLogAction.diffDialogTitle

        override fun showChangeLogPreviewDialog(e: AnActionEvent?, project: Project, changeLogTag: XmlTag, dbProperties: DbProperties, persistenceUnitName: String?) {
            this@CreateDiffChangeLogAction.showChangeLogPreviewDialog(e, project, changeLogTag, dbProperties, persistenceUnitName)
        }
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createDiffLiquibaseChangeLog"
    }
}
