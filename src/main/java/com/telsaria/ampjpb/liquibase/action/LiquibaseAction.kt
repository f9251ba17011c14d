/*
 * Base for Liquibase project actions: its update step hides the action whenever the project's
 * Liquibase support check fails, and only then hands control to the subclass's own update hook.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

import javax.swing.Icon

abstract class LiquibaseAction(
        text: String,
        icon: Icon = JpaIcons.Tree.LIQUIBASE
) : JpbProjectAction(text, icon) {

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val isLiquibaseSupported = LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)
        if (!isLiquibaseSupported) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        liquibaseActionUpdate(e, project)
    }

    /**
     * Subclasses set enablement here; it runs only after Liquibase support is confirmed, on the
     * background thread declared below.
     */
    abstract fun liquibaseActionUpdate(e: AnActionEvent, project: Project)

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
