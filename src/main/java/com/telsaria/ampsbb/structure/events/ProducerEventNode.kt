/*
 * Lists where one event class is published: ProducerEventNode asks ApplicationEventsSearch for
 * producer calls within the node's scope. It shows each call under a fixed Producers label.
 */
package com.telsaria.ampsbb.structure.events

import com.telsaria.ampsbb.service.events.ApplicationEventsSearch
import com.telsaria.ampsbb.structure.PsiClassSection
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.psi.PsiClass

class ProducerEventNode(
    eventClass: PsiClass,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : PsiClassSection(eventClass.project, eventClass, settings), ScopedNode {

    private val eventService by lazy { ApplicationEventsSearch.getInstance(project) }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return buildList {
            val searchScope = nodeScope.navigatorGlobalSearchScope

            // Calls without a source PSI element are dropped, and the rest are wrapped as
            // EventMethodNode. Because a call is not a PsiMethod, each entry shows only the short
            // name of the class that holds the call.
            eventService.collectProducerMethods(value as PsiClass, searchScope)
                .mapNotNull { call -> call.sourcePsi }
                .map { EventNode.EventMethodNode(project, it, settings) }
                .forEach { add(it) }
        }
    }

    override fun update(presentation: PresentationData) {
        presentation.setIcon(SpringIcons.Events.eventPublisherIcon)
        presentation.setPresentableText("Producers")
    }
}
