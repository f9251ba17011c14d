/*
 * Completes Hibernate event and listener names, showing registry documentation as tail text.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampjpb.ui.EventCompletionProvider
import com.intellij.openapi.project.Project

class HibernateEventCompletionProvider(
    project: Project,
    variants: List<String>,
    isMultiselect: Boolean
) : EventCompletionProvider(variants.toList(), isMultiselect) {

    /**
     * The registry is fetched once, when the provider is constructed.
     */
    private val registry = HibernateEventRegistry.getInstance(project)

    /**
     * Listener documentation is tried first, then event documentation.
     */
    override fun getTailText(item: String): String {
        return " " + (registry.getDocByListenerName(item) ?: registry.getDocByEventName(item))
    }
}
