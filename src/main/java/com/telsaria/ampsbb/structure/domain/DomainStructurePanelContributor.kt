/*
 * Supplies the persistence section to the structure panel. It builds a new DomainNode for each
 * call with the given view settings and node scope, using the project passed to its constructor.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class DomainStructurePanelContributor(private val myProject: Project) :
    StructurePanelContributorBase.SingleSectioned() {

    override fun getSection(settings: ViewSettings, nodeScope: NodeScope): DomainNode =
        DomainNode(project, settings, nodeScope)

    override val project get() = myProject
}
