/*
 * Contributes one structure panel section: for each requested settings and scope it builds a fresh
 * ConfigurationsSection bound to this contributor's project.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class ConfigurationsSectionContributor(override val project: Project): StructurePanelContributorBase.SingleSectioned() {

    override fun getSection(settings: ViewSettings, nodeScope: NodeScope) = ConfigurationsSection(project, settings, nodeScope)

}
