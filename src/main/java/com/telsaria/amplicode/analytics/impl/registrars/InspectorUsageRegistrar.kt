/*
 * Records each edit made in the inspector as a usage-statistics event for the project, tagging it
 * with the edited item's runtime class and its slash-separated name path from the root.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.InspectorItemListener
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.project.Project

class InspectorUsageRegistrar(private val project: Project) : InspectorItemListener {

    /**
     * An item with no parent yields a path of just its own name, because the sequence stops at the
     * first null parent.
     */
    override fun onSetValue(item: InspectorModelItem<*, *>) {
        // Walks from the edited item up through its parents, then reverses to get a root-first
        // path such as "root/group/item".
        val itemPath = generateSequence<PTableItem<*>>(item) { it.parent }
            .toList()
            .asReversed()
            .joinToString(separator = "/") { it.name }

        // The class attribute can be null, since qualifiedName returns null for anonymous or local
        // classes.
        Event.register(
            event = AmplicodeStatisticsEvents.INSPECTOR__SET_ITEM_VALUE,
            project = project,
            "inspector_item.class" to item::class.qualifiedName,
            "inspector_item.path" to itemPath,
        )

    }

}
