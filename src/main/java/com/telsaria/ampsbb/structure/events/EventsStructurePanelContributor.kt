/*
 * Registers the events tree as a single-section structure panel contribution, building a new
 * EventsSection for each settings and scope pair it is asked for.
 */
package com.telsaria.ampsbb.structure.events

import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class EventsStructurePanelContributor(override val project: Project) : StructurePanelContributorBase.SingleSectioned() {

    override fun getSection(settings: ViewSettings, nodeScope: NodeScope): EventsSection {
        return EventsSection(project, settings, nodeScope)
    }
}
