/*
 * Contributes exactly one database connections section to the structure panel, and contributes it
 * to both the project view and the global view.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.StructurePanelContributor
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class DbConnectionsStructurePanelContributor(private val project: Project)
    : StructurePanelContributor {

    override fun getSections(settings: ViewSettings): List<ProjectViewNode<*>> {
        return listOf(SbsDbConnectionSection(project, settings))
    }

    override fun getGlobalSections(settings: ViewSettings): List<ProjectViewNode<*>> {
        // The global view shows the same single section as the project view.
        return getSections(settings)
    }

    override fun getSections(module: Module, settings: ViewSettings): List<ProjectViewNode<*>> {
        // Module views get whatever the inherited default returns; no connection section is added
        // for them here.
        return super.getSections(module, settings)
    }
}
