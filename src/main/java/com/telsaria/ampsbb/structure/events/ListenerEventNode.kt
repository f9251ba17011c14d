/*
 * Lists what listens for one event class: ListenerEventNode asks ApplicationEventsSearch for
 * listener methods and listener classes within the node's scope. It wraps each result as a leaf
 * under a fixed Listeners label.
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

class ListenerEventNode(
    eventClass: PsiClass,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : PsiClassSection(eventClass.project, eventClass, settings), ScopedNode {

    private val eventService by lazy { ApplicationEventsSearch.getInstance(project) }

    /**
     * Method entries come first, then class entries. Both searches use the scope read once here
     * and cast the node value back to the event class.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val searchScope = nodeScope.navigatorGlobalSearchScope
        return buildList {
            eventService.collectListenerMethods(value as PsiClass, searchScope)
                .map { EventNode.EventMethodNode(project, it, settings) }
                .forEach { add(it) }
            eventService.collectListenerClasses(value as PsiClass, searchScope)
                .map { EventNode.EventClassNode(project, it, settings) }
                .forEach { add(it) }
        }
    }

    /**
     * super.update is not called, so the label and icon stay the same whatever event class the
     * node holds.
     */
    override fun update(presentation: PresentationData) {
        presentation.setIcon(SpringIcons.Events.listenerIcon)
        presentation.setPresentableText("Listeners")
    }
}
