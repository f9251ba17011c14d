/*
 * Contributes the Terraform section to the deployment structure panel at project level only.
 * Module and settings sections fall back to the contributor's default behaviour.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampdepl.structurepanel.DeploymentSectionsContributor
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class TerraformSectionProvider : DeploymentSectionsContributor {
    override fun getProjectSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> {
        // A new section instance is created on each call.
        return listOf(TerraformSection(project))
    }

    override fun getModuleSections(
        project: Project,
        module: Module,
        settings: ViewSettings
    ): List<ProjectViewNode<*>> {
        // Delegates to the interface default, adding no Terraform sections for modules.
        return super.getModuleSections(project, module, settings)
    }

    override fun getSettingsSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> {
        // Delegates to the interface default, adding no Terraform settings sections.
        return super.getSettingsSections(project, settings)
    }
}
