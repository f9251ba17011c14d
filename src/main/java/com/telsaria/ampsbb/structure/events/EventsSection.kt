/*
 * Supplies the top-level Events section, listing one EventNode per event class that
 * ApplicationEventsSearch finds in the navigator scope.
 */
package com.telsaria.ampsbb.structure.events

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.events.ApplicationEventsSearch
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class EventsSection(
    project: Project,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : NavigatorSectionBase(
    project, "Events", SpringIcons.Events.eventsIcon, settings, SpringBundle.message("events.title")
) {

    private val eventService by lazy { ApplicationEventsSearch.getInstance(project) }

    /**
     * Duplicate classes from the query are dropped before wrapping, and events with no listener or
     * producer in scope are hidden. That filter runs the child searches for every event while the
     * section is built.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return eventService.queryEvents(nodeScope.navigatorGlobalSearchScope)
            .distinct()
            .map { EventNode(it, settings, nodeScope) }
            .filter { it.isVisible() }
            .toList()
    }
}
