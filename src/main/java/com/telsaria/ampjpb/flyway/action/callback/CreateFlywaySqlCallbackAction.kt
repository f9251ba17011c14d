/*
 * An action that creates a Flyway SQL callback file. It opens FlywaySqlCallbackDialog with a
 * generated changelog directory path and the directory selected in the event. After confirmation
 * it creates the file through FlywayCreator and opens it in the editor.
 */
package com.telsaria.ampjpb.flyway.action.callback

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.flyway.FlywayCreator
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.flyway.action.CreateFlywayVersionedAction
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.util.PsiNavigateUtil

class CreateFlywaySqlCallbackAction : CreateFlywayVersionedAction(
    FlywayResourceBundle.message("flyway.sql.callback")
) {

    companion object {
        const val ID = "com.telsaria.ampjpb.createFlywaySqlCallback"
    }

    init {
        templatePresentation.icon = JpaIcons.SQL_FILE
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val dialog = FlywaySqlCallbackDialog(
            project, FlywayHelper.getInstance(project).generateChangelogDirPath(e), getSelectedDirectory(e)
        )

        // If the dialog is cancelled, nothing is created.
        if (!dialog.showAndGet()) return

        val changeLogFileName = dialog.getFileNameWithoutExt()
        val sqlMigrationFile = FlywayCreator.getInstance(project)
            .createMigrationFile(dialog.getDirectory()!!, changeLogFileName) ?: return

        PsiNavigateUtil.navigate(sqlMigrationFile)
    }
}
