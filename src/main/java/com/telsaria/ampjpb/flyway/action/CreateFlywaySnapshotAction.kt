/*
 * Snapshot action for Flyway that reuses GenerateSnapshotAction but takes its visibility from
 * CreateFlywayVersionedAction.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.action.GenerateSnapshotAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class CreateFlywaySnapshotAction : GenerateSnapshotAction() {

    private val delegateAction = CreateFlywayVersionedAction()

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Whenever Liquibase is supported in the project this action is hidden, whatever the
        // delegate would decide.
        if (LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        delegateAction.customUpdate(e, project)
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createFlywaySnapshot"
    }
}
