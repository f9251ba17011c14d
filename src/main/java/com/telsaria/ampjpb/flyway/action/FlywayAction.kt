/*
 * Serves as the base for Flyway actions: updates run on a background thread, and visibility
 * depends only on whether the project supports Flyway.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import javax.swing.Icon

abstract class FlywayAction(text: String, icon: Icon = JpaIcons.Liquibase.AddChangelog) : JpbProjectAction(text, icon) {

    open override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    /**
     * The module argument is ignored, so visibility is decided for the whole project.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return FlywayHelper.isFlywaySupported(project)
    }
}
