/*
 * Lets the user produce a JSON snapshot of a database or model. It shows a SnapshotCreationDialog,
 * saves open documents, and asks DatabaseArtifactsManager to run the generation with the chosen
 * source properties. Offline properties go through LiquibaseGenerateModelSnapshotHandler, and any
 * other source goes through the project's LiquibaseCommandManager. On success the written file is
 * opened in the editor and PftService is updated. Any exception is shown in
 * DiffGeneratorErrorDialog instead.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.LiquibaseGenerateModelSnapshotHandler
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiManager
import java.io.File

open class GenerateSnapshotAction(name: String = LiquibaseResourceBundle.message("json.snapshot")) : CreateChangeLogAction(name, JpaIcons.Liquibase.LiquibaseSnapshot) {

    /**
     * Open so a subclass can show a different dialog title while keeping the action name passed to
     * the constructor.
     */
    open val dialogTitle: String
        get() {
            return LiquibaseResourceBundle.message("json.snapshot")
        }

    override fun skipLicenseCheck(): Boolean = false

    override fun doActionPerformed(event: AnActionEvent, project: Project) {
        SnapshotCreationDialog(
                project,
                getSelectedDirectory(event)
        ).also { dialog ->
            dialog.title = dialogTitle
            // If the dialog is cancelled, the method returns before anything is saved or
            // generated.
            if (!dialog.showAndGet()) {
                return
            }
            // Unsaved editor changes are written to disk before the snapshot is generated.
            FileDocumentManager.getInstance().saveAllDocuments()
            val sourceDbProperties = dialog.getSourceDbProperties()
            // All generation work runs inside this callback, so nothing is produced unless
            // loadDriverAndRunAction invokes it.
            DatabaseArtifactsManager.getInstance().loadDriverAndRunAction(project, sourceDbProperties) {
                try {
                    val outputFile = dialog.getSnapshotFilePath()
                    // Offline properties take the model-handler path, and every other DbProperties
                    // uses the command manager.
                    if (sourceDbProperties is OfflineDbProperties) {
                        LiquibaseGenerateModelSnapshotHandler.fromOfflineDbProperties(project, sourceDbProperties, outputFile).run()
                    } else {
                        val liquibaseCman = LiquibaseCommandManager.getInstance(project)
                        liquibaseCman.generateSnapshot(outputFile, sourceDbProperties)
                    }
                    // Open the generated snapshot in the editor
                    ApplicationManager.getApplication().invokeLater {
                        VfsUtil.findFileByIoFile(File(outputFile), true)?.also {
                            PsiManager.getInstance(project).findFile(it)?.navigate(true)
                        }
                    }
                    // Skipped whenever generation throws, because the exception jumps straight to
                    // the catch.
                    PftService.getInstance().update(getPremPlace())
                } catch (e: Exception) {
                    // The source type is passed along so the error dialog can describe the failing
                    // database.
                    DiffGeneratorErrorDialog.show(project, e, sourceDbProperties.type)
                }
            }
        }
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createLiquibaseSnapshot"
    }
}
