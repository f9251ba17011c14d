/*
 * Creates an initial versioned Flyway migration by reusing the diff-migration flow of its parent
 * action and replacing the diff dialog with an init dialog. The dialog title depends on where the
 * action was invoked, and the dialog starts with a persistence unit preselected when one can be
 * guessed from the event.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.action.ChangeLogCreationInfo
import com.telsaria.ampjpb.liquibase.action.InitChangeLogDialog
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class CreateInitFlywayAction : CreateDiffFlywayAction(
    FlywayResourceBundle.message("flyway.init.migration"),
    JpaIcons.Liquibase.InitLiquibaseChangelog
) {

    override val diffDialogTitle: String = FlywayResourceBundle.message("flyway.init.versioned.migration")

    override fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo {
        // The DDL-style title is used only when the event comes from the "JpaPaletteDiffAction"
        // place; every other place gets the versioned-migration title.
        val title = if (ActionUtils.isActionInPlace(e, "JpaPaletteDiffAction")) {
            LiquibaseResourceBundle.message("init.ddl")
        } else {
            FlywayResourceBundle.message("flyway.init.versioned.migration")
        }

        // The callback preselects the guessed persistence unit; when the guess is null the panel
        // keeps its default selection.
        return InitChangeLogDialog(project, title) { panel ->
            e.guessPreferredPersistenceUnit()?.let { panel.setSelectedPersistenceUnit(it) }
        }
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createInitFlywayAction"
    }
}
