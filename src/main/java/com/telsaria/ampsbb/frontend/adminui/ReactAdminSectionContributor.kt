/*
 * Adds the Admin UI section to the structure panel only when it has at least one child node.
 */
package com.telsaria.ampsbb.frontend.adminui

import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class ReactAdminSectionContributor(
    override val project: Project
) : StructurePanelContributorBase.SingleSectioned() {
    /**
     * Reading children here runs the full search. Returning null omits the section, but an error
     * node still counts as a child and keeps the section visible.
     */
    override fun getSection(settings: ViewSettings, nodeScope: NodeScope): ProjectViewNode<*>? {
        val section = ReactAdminSection(project, settings, nodeScope)
        return if (section.children.isEmpty())
            null
        else
            section
    }
}
