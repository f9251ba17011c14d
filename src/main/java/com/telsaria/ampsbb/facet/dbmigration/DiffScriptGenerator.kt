/*
 * Builds an initial schema script or a diff script for a module's migration setup and lets the
 * user preview and save it. generateInitScripts reads the source and target DbProperties from the
 * model's initScriptModel and loads their drivers. Inside that callback it picks a handler
 * subclass by model kind: Flyway, Liquibase or plain SQL. It then diffs either the JPA model or
 * the databases, and the handler's showChangeLogPreviewDialog saves the result in its own file
 * layout. Only the Liquibase handler keeps the saved files, which the caller syncs into the model
 * and returns.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.flyway.action.CreateDiffFlywayAction
import com.telsaria.ampjpb.flyway.action.FlywayChangeLogTreeBuilder
import com.telsaria.ampjpb.flyway.ui.FlywayDiffPreviewDialog
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.JpaLiquibaseIntellijDiffGenerationHandler
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.action.DiffChangeLogCreationDialog
import com.telsaria.ampjpb.liquibase.action.DiffGeneratorHandler
import com.telsaria.ampjpb.liquibase.toDatabase
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeBuilder
import com.telsaria.ampjpb.ui.liquibase.PreviewDialogSettings
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.liquibase.ChangeLogType
import com.telsaria.ampsbb.facet.dbmigration.liquibase.DbMigrationUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import java.util.concurrent.CancellationException

class DiffScriptGenerator(val module: HModule) {

    val project = module.project

    /**
     * Returns an empty list when initScriptModel or either DbProperties is null. Otherwise it
     * returns whatever the driver callback has assigned to initScripts by the time
     * loadDriverAndRunAction returns.
     */
    fun generateInitScripts(e: AnActionEvent?, model: DbMigrationModel): List<PsiFile> {
        val diffScriptModel = model.initScriptModel ?: return emptyList()
        val sourceDbProperties = diffScriptModel.sourceDbProperties ?: return emptyList()
        val targetDbProperties = diffScriptModel.targetDbProperties ?: return emptyList()

        var initScripts: List<PsiFile> = emptyList()
        DatabaseArtifactsManager.getInstance().loadDriverAndRunAction(project, arrayOf(sourceDbProperties, targetDbProperties)) {
            try {
                // Flushes unsaved editor changes to disk so the diff works on current files.
                FileDocumentManager.getInstance().saveAllDocuments()
                val diffType = diffScriptModel.sourceDiffType
                // Returning from the lambda here leaves initScripts empty for any model that is
                // not Flyway, Liquibase or Sql.
                val diffGenerator = getDiffGenerator(e, model) ?: return@loadDriverAndRunAction
                val persistenceUnitName = diffScriptModel.persistenceUnitName
                val persistenceUnitModuleName = diffScriptModel.persistenceUnitModuleName

                // Set before diffAndShow so that the preview dialog receives the persistence unit
                // name.
                diffGenerator.persistenceUnitName = persistenceUnitName
                // MODEL compares the JPA persistence unit against the target database. Any other
                // type works on databases. When isInit is set, it builds a changelog from the
                // source alone; otherwise it diffs source against target.
                if (diffType == DiffChangeLogCreationDialog.DiffType.MODEL) {
                    val diffScope = diffScriptModel.diffScope
                    diffGenerator.diffAndShow {
                        JpaLiquibaseIntellijDiffGenerationHandler(project, targetDbProperties,
                            persistenceUnitName, diffScope, persistenceUnitModuleName = persistenceUnitModuleName).run()
                    }
                } else {
                    val isInit = diffScriptModel.isInit
                    diffGenerator.diffAndShow {
                        if (isInit) {
                            LiquibaseCommandManager.getInstance(project).generateInitChangeLogTag(sourceDbProperties)
                        } else {
                            LiquibaseCommandManager.getInstance(project)
                                .generateDiffChangeLogTag(sourceDbProperties, targetDbProperties)
                        }
                    }
                }

                // The Flyway and SQL handlers have no initScripts, so only a Liquibase handler
                // gets past this cast. Its list is non-empty only after a confirmed save with
                // isRunSyncInitScript on.
                val liquibaseDiffGenerator = diffGenerator as? LiquibaseDiffGenerator ?: return@loadDriverAndRunAction
                initScripts = liquibaseDiffGenerator.initScripts
                DbMigrationUtils.syncLiquibaseInitScript(project, initScripts, model)
            } catch (e: CancellationException) {
                HNotificationManager.getInstance(project).showNotification(LiquibaseResourceBundle.message("generating.diff.canceled"), NotificationType.WARNING)
            } catch (e: Exception) {
                // The error dialog is queued onto the UI thread with invokeLater instead of being
                // shown from inside the driver callback.
                ApplicationManager.getApplication().invokeLater {
                    DiffGeneratorErrorDialog.show(project, e, targetDbProperties.type)
                }
            }
        }

        return initScripts
    }

    /**
     * Any other DbMigrationModel subtype yields null, so the caller stops without diffing.
     */
    private fun getDiffGenerator(e: AnActionEvent?, model: DbMigrationModel): DiffGeneratorHandler? {
        return when (model) {
            is DbMigrationModel.Flyway -> FlywayDiffGenerator(e, module, model)
            is DbMigrationModel.Liquibase -> LiquibaseDiffGenerator(e, module, model)
            is DbMigrationModel.Sql -> DefaultDiffGenerator(e, module, model)
            else -> null
        }
    }

    /**
     * Handler for plain SQL migrations. Its constructor throws on the !! if initScriptModel or its
     * targetDbProperties is null. generateInitScripts checks both before it creates a handler.
     */
    class DefaultDiffGenerator(
        e: AnActionEvent?,
        val module: HModule,
        val model: DbMigrationModel.Sql
    ) : com.telsaria.ampjpb.liquibase.action.DiffGeneratorHandler(
        e, module.project, model.initScriptModel!!.targetDbProperties!!
    ) {

        override val diffDialogTitle = "SQL"

        override fun showChangeLogPreviewDialog(
            e: AnActionEvent?,
            project: Project,
            changeLogTag: XmlTag,
            dbProperties: DbProperties,
            persistenceUnitName: String?
        ) {
            // Targets the SQL configuration directory with the fixed file name schema.sql, and
            // shows the diff as a single changelog tag keyed by null.
            val changeLogTreeBuilder = FlywayChangeLogTreeBuilder(
                project, persistenceUnitName, model.sqlConfigurationModel.directory, "schema.sql", dbProperties, false)
            val dialog = FlywayDiffPreviewDialog(project,
                mapOf(null to changeLogTag),
                persistenceUnitName,
                CreateDiffFlywayAction.FlywayTreeRender(),
                changeLogTreeBuilder,
                "com.telsaria.ampjpb.flywayPreviewDialogActionGroup",
                false,
                PreviewDialogSettings(false, false, mutableListOf(ChangeLogModel.SaveType.File))
            ).apply {
                title = SpringBundle.message("db.migration.default.caption")
            }
            if (dialog.showAndGet()) {
                // Saving runs inside a write command so that the migration files can be created.
                // Result files are set only when an action event exists, and any saved file
                // without a virtual file is dropped.
                WriteCommandAction.runWriteCommandAction(project, Runnable {
                    val psiFiles = dialog.saveToFlywayMigrations()
                    e?.let { ActionUtils.setResultFiles(it, psiFiles.mapNotNull { it.virtualFile }) }
                })
                // Reached only when the user confirms the dialog.
                PftService.getInstance().update(PremPlace.CHANGE_LOG)
            }

        }

    }

    /**
     * Handler for Flyway. Like the SQL handler, its constructor requires non-null initScriptModel
     * and targetDbProperties.
     */
    class FlywayDiffGenerator(
        e: AnActionEvent?,
        module: HModule,
        val model: DbMigrationModel.Flyway
    ) : com.telsaria.ampjpb.liquibase.action.DiffGeneratorHandler(
        e, module.project, model.initScriptModel!!.targetDbProperties!!
    ) {

        override val diffDialogTitle = "Flyway"

        override fun showChangeLogPreviewDialog(
            e: AnActionEvent?,
            project: Project,
            changeLogTag: XmlTag,
            dbProperties: DbProperties,
            persistenceUnitName: String?
        ) {
            // Uses the same preview dialog type as the SQL handler. The file name comes from the
            // Flyway naming settings rather than a fixed one.
            val changeLogTreeBuilder = FlywayChangeLogTreeBuilder(
                project, persistenceUnitName, model.flywayConfigurationModel.directory, buildInitScriptFileName(model), dbProperties, false)
            val dialog = FlywayDiffPreviewDialog(project,
                mapOf(null to changeLogTag),
                persistenceUnitName,
                CreateDiffFlywayAction.FlywayTreeRender(),
                changeLogTreeBuilder,
                "com.telsaria.ampjpb.flywayPreviewDialogActionGroup",
                false,
                PreviewDialogSettings(false, false, mutableListOf(ChangeLogModel.SaveType.File))
            )
            // After a confirmed save, the saved files become the action's result files whenever an
            // event exists. The Flyway handler does not keep these files for syncing.
            if (dialog.showAndGet()) {
                val psiFiles = dialog.saveToFlywayMigrations()
                e?.let { ActionUtils.setResultFiles(it, psiFiles.mapNotNull { it.virtualFile }) }
                PftService.getInstance().update(PremPlace.CHANGE_LOG)
            }
        }

        /**
         * Returns null when initScriptModel is null. An empty prefix or separator falls back to
         * the default model's value. For example, prefix "V" and separator "__" give
         * "V0__init.sql".
         */
        private fun buildInitScriptFileName(model: DbMigrationModel.Flyway): String? {
            return model.initScriptModel?.let {
                val defaultModel = FlywayConfigurationModel.default()
                val prefix = model.flywayConfigurationModel.prefix.ifEmpty { defaultModel.prefix }
                val separator = model.flywayConfigurationModel.separator.ifEmpty { defaultModel.separator }
                val version = "0"
                val name = "init"
                val suffix = ".sql"
                "$prefix$version$separator${name}${suffix}"
            }
        }

    }

    class LiquibaseDiffGenerator(
        e: AnActionEvent?,
        val module: HModule,
        val model: DbMigrationModel.Liquibase
    ) : DiffGeneratorHandler(e, module.project, model.initScriptModel!!.targetDbProperties!!) {

        /**
         * Stays empty unless the preview is confirmed and isRunSyncInitScript is on.
         * generateInitScripts reads it after diffAndShow finishes.
         */
        var initScripts: List<PsiFile> = emptyList()

        override val diffDialogTitle = "Liquibase"

        override fun showChangeLogPreviewDialog(
            e: AnActionEvent?,
            project: Project,
            changeLogTag: XmlTag,
            dbProperties: DbProperties,
            persistenceUnitName: String?
        ) {
            // The directory path is null when the configured directory or its virtual file is
            // missing.
            val changeLogTreeBuilder =
                DefaultChangeLogTreeBuilder(project, persistenceUnitName,
                    model.liquibaseConfigurationModel.directory?.virtualFile?.path,
                    buildScriptName(model),
                    includeChangeLogPath = buildIncludeFilePath(model)
                )

            val dialog = ChangeLogPreviewDialog(project,
                mapOf(null to changeLogTag),
                persistenceUnitName, PreviewDialogSettings(availableSaveTypes = mutableListOf(ChangeLogModel.SaveType.File)), null, changeLogTreeBuilder,
                "com.telsaria.ampjpb.previewDialogActionGroup",
                false,
                dbProperties.type.toDatabase()
            )

            // The saved changelogs become the action's result files whenever an event exists, just
            // as in the other handlers.
            if (dialog.showAndGet()) {
                val scripts = dialog.saveToChangeLogs()
                e?.let { ActionUtils.setResultFiles(it, scripts.mapNotNull { it.virtualFile }) }
                PftService.getInstance().update(PremPlace.CHANGE_LOG)

                // The saved scripts are kept for syncing only when the configuration asks for it.
                if (model.liquibaseConfigurationModel.isRunSyncInitScript) {
                    initScripts = scripts
                }
            }
        }

        /**
         * Gives "initial.yaml" for the YAML changelog type and "initial.xml" for any other type.
         * It returns null when initScriptModel is null.
         */
        private fun buildScriptName(model: DbMigrationModel.Liquibase): String? {
            return model.initScriptModel?.let {
                val ext = if (model.liquibaseConfigurationModel.changeLogType == ChangeLogType.YAML) "yaml" else "xml"
                "initial." + ext
            }
        }

        /**
         * Joins the master directory and file name with slashes. For example, "db/changelog" and
         * "master.xml" give "/db/changelog/master.xml", which LiquibaseManager then maps to the
         * path used for the include. An empty directory gives a double slash, as in
         * "//master.xml".
         */
        private fun buildIncludeFilePath(model: DbMigrationModel.Liquibase): String? {
            val baseLiquibasePath = "/" + model.liquibaseConfigurationModel.changelogMasterDir + "/" +
                    model.liquibaseConfigurationModel.filename
            return LiquibaseManager.getInstance(project).getSpringChangeLogPath(baseLiquibasePath)
        }

    }

}
