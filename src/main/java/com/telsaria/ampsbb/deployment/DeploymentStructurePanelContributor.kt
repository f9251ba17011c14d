/*
 * Adapts the structure panel's three section queries to the deployment contributor. Project-level
 * and global queries get project sections, while module queries get sections built for the
 * module's root.
 */
package com.telsaria.ampsbb.deployment

import com.telsaria.ampdepl.structurepanel.DeploymentSectionsContributor
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.structure.StructurePanelContributor
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * Returns the nodes which are displayed in the Amplicode tree at the root or module level.
 */
class DeploymentStructurePanelContributor(private val project: Project) : StructurePanelContributor {
    override fun getSections(settings: ViewSettings): List<ProjectViewNode<*>> =
        DeploymentSectionsContributor.getProjectSections(project, settings)

    /**
     * The given module is first mapped through HModule to its rootModule, and sections are built
     * for that module rather than for the one passed in.
     */
    override fun getSections(module: Module, settings: ViewSettings): List<ProjectViewNode<*>> =
        DeploymentSectionsContributor.getModuleSections(project, HModule.of(module).rootModule, settings)

    /**
     * Global sections are the same list the project-level overload produces.
     */
    override fun getGlobalSections(settings: ViewSettings): List<ProjectViewNode<*>> = getSections(settings)

}
