/*
 * Contributes the endpoints section to the structure panel, labelled with the localized
 * "endpoints" name and REST icon, and passes the caller's view settings and node scope through
 * unchanged.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

@Suppress("UnstableApiUsage")
class EndpointsSectionContributor(override val project: Project) : StructurePanelContributorBase() {

  /**
   * Each call creates a fresh section, so its lazy store and placeholder belong to that instance.
   */
  override fun getSections(settings: ViewSettings, nodeScope: NodeScope): List<ProjectViewNode<*>> =
    listOf(EndpointsSection(project, SpringBundle.message("endpoints"), settings, SpringIcons.Rest.restIcon, nodeScope))
}
