package com.telsaria.amplicode.connekt.explorer

import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

/**
 * Contributes Connekt scripts to the structure panel as one global section. getSection returns
 * null for every node scope, and getGlobalSection builds a new ConnektSection with the given view
 * settings on each call.
 */
class ConnektSectionContributor(override val project: Project) : StructurePanelContributorBase.SingleSectioned() {

  override fun getSection(settings: ViewSettings, nodeScope: NodeScope): ProjectViewNode<*>? = null

  override fun getGlobalSection(settings: ViewSettings): ConnektSection {
    return ConnektSection(project, settings)
  }
}
