/*
 * Base class for Flyway actions that create Java files, built on the Java file-type icon. It skips
 * the license check and is never offered outside IDE views. It hides itself when FlywayHelper
 * reports no Flyway support, and otherwise defers to the parent update. Its visibility also
 * depends on HProjectUtils treating the project or module as Spring Data.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

abstract class CreateFlywayJavaAction(text: String) :
        JpbElementCreationAction(text, AllIcons.FileTypes.Java) {

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        if (!FlywayHelper.isFlywaySupported(project)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        // Reached only when Flyway is supported, so the parent's checks never override the early
        // hide.
        super.customUpdate(e, project)
    }

    override fun isNonIdeaViewVisibleAction(e: AnActionEvent): Boolean {
        return false
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return HProjectUtils.isSpringDataProject(project, module)
    }
}
