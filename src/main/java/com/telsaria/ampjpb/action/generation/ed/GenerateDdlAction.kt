/*
 * An IDE action that asks for database and persistence-unit settings, saves open documents, loads
 * the database driver and then runs a Liquibase-based diff generation handler. The nested handler
 * shows the resulting change-log tag in a preview dialog. It saves what the user accepts as
 * migration files, selects the last one in the IDE view and reports them as the action's result
 * files. The target directory and file name for the preview come from where the action was
 * invoked. The nested tree builder picks the script name from Flyway support and a project
 * setting.
 */
package com.telsaria.ampjpb.action.generation.ed

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.flyway.action.FlywayChangeLogTreeBuilder
import com.telsaria.ampjpb.flyway.ui.FlywayDiffPreviewDialog
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.JpaLiquibaseIntellijDiffGenerationHandler
import com.telsaria.ampjpb.liquibase.action.DiffGeneratorHandler
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiInvalidElementAccessException
import com.intellij.psi.xml.XmlTag
import java.util.concurrent.CancellationException
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class GenerateDdlAction : JpbProjectAction(EntityResourceBundle.message("generate.ddl.by.entities"), JpaIcons.DDL_SCRIPTS) {

    companion object {
        const val ID = "com.telsaria.ampjpb.generateDdlByEntities"
    }

    /**
     * Nothing runs unless the dialog is confirmed. Saving all documents before the driver load and
     * diff writes unsaved editor changes to disk first.
     */
    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val creationDialog = GenerateDdlDialog(project)
        if (!creationDialog.showAndGet()) {
            return
        }
        FileDocumentManager.getInstance().saveAllDocuments()
        val dbProperties = creationDialog.getDbProperties()
        // The callback runs after the driver for dbProperties is loaded. The persistence unit name
        // is assigned to the handler before diffAndShow is called.
        DatabaseArtifactsManager.getInstance().loadDriverAndRunAction(project, arrayOf<DbProperties?>(dbProperties)) {

            try {
                val diffGenerator =
                    MyDiffGeneratorHandler(e, project, dbProperties, getSelectedDirectory(e), getChangeLogFileName(e))
                val persistenceUnitName = creationDialog.getPersistenceUnitName()
                val persistenceUnitModuleName = creationDialog.getPersistenceUnitModuleName()
                val diffScope = creationDialog.getDiffScope()
                diffGenerator.persistenceUnitName = persistenceUnitName
                diffGenerator.diffAndShow {
                    JpaLiquibaseIntellijDiffGenerationHandler(
                        project,
                        dbProperties,
                        persistenceUnitName,
                        diffScope,
                        *arrayOf(),
                        persistenceUnitModuleName = persistenceUnitModuleName
                    ).run()
                }
            } catch (e: CancellationException) {
                // java.util.concurrent.CancellationException extends IllegalStateException, so
                // this catch has to stay ahead of the general Exception catch, or a cancel would
                // open the error dialog instead of showing a warning.
                HNotificationManager.getInstance(project)
                    .showNotification(LiquibaseResourceBundle.message("generating.diff.canceled"), NotificationType.WARNING)
            } catch (e: Exception) {
                // Any other failure opens the error dialog, with the database type passed along
                // with the exception.
                DiffGeneratorErrorDialog.show(project, e, dbProperties.type)
            }
        }
    }

    /**
     * In the three toolbar and navigation places the action is always enabled and shown. Elsewhere
     * it is enabled only when an IDE view is present, and otherwise this method leaves the flags
     * as they were. In the project view popup the shorter label is used.
     */
    override fun customUpdate(e: AnActionEvent, project: Project) {
        if (isActionInPlace(e, "JpaStructureToolBar") || isActionInPlace(e, "ICON_NAVIGATION_SECONDARY_BUTTON") || isActionInPlace(
                e, "ICON_NAVIGATION"
            )
        ) {
            e.presentation.setEnabledAndVisible(true)
        } else {
            val view = e.getData(LangDataKeys.IDE_VIEW)
            if (view != null) {
                e.presentation.setEnabledAndVisible(true)
            }
            e.presentation.setText(if (isActionInPlace(e, "ProjectViewPopup")) EntityResourceBundle.message("ddl.by.entities") else EntityResourceBundle.message("generate.ddl.by.entities"))
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Update runs on a background thread, so customUpdate must not depend on the event
        // dispatch thread.
        return ActionUpdateThread.BGT
    }

    /**
     * The preview saves into selectedDirectory and changeLogFileName when they are given; both
     * default to null.
     */
    class MyDiffGeneratorHandler(
        e: AnActionEvent?, project: Project, dbProperties: DbProperties,
        val selectedDirectory: PsiDirectory? = null, val changeLogFileName: String? = null
    ) : DiffGeneratorHandler(e, project, dbProperties) {

        override val diffDialogTitle: String
            get() = LiquibaseResourceBundle.message("ddl.by.entities.preview")

        override fun showChangeLogPreviewDialog(
            e: AnActionEvent?,
            project: Project,
            changeLogTag: XmlTag,
            dbProperties: DbProperties,
            persistenceUnitName: String?
        ) {
            val treeBuilder =
                DdlChangeLogTreeBuilder(
                    project, persistenceUnitName, this.selectedDirectory,
                    this.changeLogFileName, dbProperties
                )
            // The change log is passed as a single-entry map with a null key. The last argument is
            // true only when the event came from JpaPaletteDiffAction, and false when there is no
            // event.
            val dialog = FlywayDiffPreviewDialog(
                project,
                mapOf(null to changeLogTag),
                persistenceUnitName,
                DdlTreeRender(),
                treeBuilder,
                "com.telsaria.ampjpb.ddlPreviewDialogActionGroup",
                e?.let { ActionUtils.isActionInPlace(it, "JpaPaletteDiffAction") } ?: false
            )
            dialog.title = LiquibaseResourceBundle.message("ddl.by.entities.preview")
            // On OK, the accepted changes are written as migration files, and the last one is
            // selected in the IDE view. When there is an event, their virtual files are set as
            // result files, with files lacking one dropped by mapNotNull. PftService is then
            // updated for CHANGE_LOG.
            if (dialog.showAndGet()) {
                val result = dialog.saveToFlywayMigrations()
                this.afterCreation(e, result)
                if (e != null) {
                    ActionUtils.setResultFiles(e, result.mapNotNull { it.virtualFile })
                }
                PftService.getInstance().update(PremPlace.CHANGE_LOG)
            }
        }

        /**
         * Returns quietly if nothing was created, if there is no event or IDE view, or if the file
         * became invalid before it could be selected.
         */
        private fun afterCreation(e: AnActionEvent?, createdFiles: List<PsiFile>) {
            val anchorFile = createdFiles.lastOrNull() ?: return
            val view = e?.getData(LangDataKeys.IDE_VIEW) ?: return
            try {
                view.selectElement(anchorFile)
            } catch (e: PsiInvalidElementAccessException) {
                return
            }
        }
    }

    /**
     * Invoked on "V2__add_table.sql" in the project view, this returns that name. "schema.xml"
     * gives null, and so does "X.SQL", since the extension check is case-sensitive. From the
     * palette diff action, the first file selected in the editor is used whatever its extension.
     * From the structure toolbar, or with no event, no name is preset.
     */
    protected fun getChangeLogFileName(e: AnActionEvent?): String? {
        return if (e == null) null else if (isActionInPlace(e, "JpaStructureToolBar")) null else {
            val project: Project? = e.project
            if (project != null && isActionInPlace(e, "JpaPaletteDiffAction")) {
                val selectedFiles = FileEditorManager.getInstance(project).selectedFiles
                selectedFiles.firstOrNull()?.name
            } else {
                val file = e.getData(LangDataKeys.VIRTUAL_FILE) ?: return null
                if (file.extension == "sql") file.name else null
            }
        }
    }

    class DdlChangeLogTreeBuilder(
        project: Project,
        persistenceUnitName: String? = null,
        initChangeLogDir: PsiDirectory? = null,
        initChangeLogName: String? = null,
        dbProperties: DbProperties
    ) : FlywayChangeLogTreeBuilder(project, persistenceUnitName, initChangeLogDir, initChangeLogName, dbProperties) {

        /**
         * With Flyway support the base name is used. Without it, "init-schema" is used when the
         * project's isInitGenerateDdl flag is on, and "update-schema" otherwise.
         */
        override fun generateVersionedName(): String {
            val initGenerateDdl = JpaBuddyIdeaProjectConfig.getInstance(project).isInitGenerateDdl
            return when {
                FlywayHelper.isFlywaySupported(this.project) -> super.generateVersionedName()
                initGenerateDdl -> "init-schema"
                !FlywayHelper.isFlywaySupported(this.project) -> "update-schema"
                else -> super.generateVersionedName()
            }
        }
    }
}
