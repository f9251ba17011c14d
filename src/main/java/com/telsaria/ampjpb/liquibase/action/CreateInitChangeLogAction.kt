/*
 * Reuses the diff changelog flow with its own label, icon, title and an InitChangeLogDialog, so
 * every step after the dialog runs in the inherited doActionPerformed.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class CreateInitChangeLogAction : CreateDiffChangeLogAction(
        text = LiquibaseResourceBundle.message("liquibase.init.changelog"),
        icon = JpaIcons.Liquibase.InitLiquibaseChangelog) {

    override val diffDialogTitle: String
        get() = LiquibaseResourceBundle.message("liquibase.init.changelog")

    /**
     * This dialog must be an HDialogWrapper, or the inherited action stops without doing anything.
     */
    override fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo =
            InitChangeLogDialog(project)

    companion object {
        const val ID = "com.telsaria.ampjpb.createInitLiquibaseChangeLog"
    }
}
