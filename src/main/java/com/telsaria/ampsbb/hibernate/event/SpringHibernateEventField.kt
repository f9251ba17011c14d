/*
 * Reads the user's event choice from the field text and resolves it to registry listeners. The
 * text is treated as a comma-separated list, so several selections can be held at once.
 */
package com.telsaria.ampsbb.hibernate.event

import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventField
import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateListener
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer

class SpringHibernateEventField(
    project: Project,
    variants: List<String>,
    isMultiselect: Boolean = false
) : HibernateEventField(project, variants, isMultiselect) {
    /**
     * For "A, , B" the parts are trimmed to A, an empty string and B, and only names the registry
     * resolves to a non-null class name are kept. Duplicates are not removed.
     */
    override fun getSelectedHibernateEvents(): List<String> =
        text.split(',')
            .map { it.trim() }
            .filter { registry.getFqnByEventName(it) != null }

    override fun getHibernateListeners(): List<HibernateListener> {
        val allListeners = registry.getAllHibernateListeners()

        // Each selected name maps to the first listener with that event name, and names with no
        // matching listener are dropped.
        return getSelectedHibernateEvents()
            .mapNotNull { eventName -> allListeners.firstOrNull { it.eventName == eventName } }
    }

    override val titleText: String get() =
        EntityResourceBundle.message("choose.hibernate.event.listener", "Type")

    override fun getRenderer(): ColoredListCellRenderer<String> =
        HibernateEventRender(true)
}
