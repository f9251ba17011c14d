/*
 * Feeds the settings-section extension point with deployment nodes by passing the project and view
 * settings straight to the shared deployment contributor, and keeps no state of its own.
 */
package com.telsaria.ampsbb.deployment

import com.telsaria.ampdepl.structurepanel.DeploymentSectionsContributor
import com.telsaria.ampsbb.structure.settings.SettingsSectionItemsProvider
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

/**
 * Creates the nodes of the deployment settings sections.
 */
class DeploymentSettingsSectionProvider : SettingsSectionItemsProvider {

    /**
     * Returns the contributor's list unchanged.
     */
    override fun getSections(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> {
        return DeploymentSectionsContributor.getSettingsSections(project, settings)
    }

}
