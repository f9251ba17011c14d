/*
 * Lets the user pick Hibernate event listeners by typing comma-separated names. Only names the
 * project's HibernateEventRegistry recognizes count as selected. Those names are resolved to
 * HibernateListener objects through their fully qualified names. Triggering the field's action
 * opens a ChooseEventDialog seeded with the current selection. List cells show each name followed
 * by grayed documentation.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.EventField
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import javax.swing.JList

open class HibernateEventField(
        val project: Project,
        variants: List<String>,
        isMultiselect: Boolean = false
) : EventField<String>(project, variants, isMultiselect,
        HibernateEventCompletionProvider(project, variants, isMultiselect)
) {

    /**
     * One registry per project serves three jobs: checking typed names, mapping them to listeners,
     * and supplying documentation for rendering.
     */
    protected val registry = HibernateEventRegistry.getInstance(project)

    init {
        border = JBUI.Borders.empty()
        addActionListener {
            ChooseEventDialog(project, getSelectedHibernateEvents()).show()
        }
    }

    fun getSelectedHibernateEvent(): String? {
        // Returns null when no typed name is recognized by the registry.
        return getSelectedHibernateEvents().firstOrNull()
    }

    protected open fun getSelectedHibernateEvents(): List<String> {
        // For example, "A, Bogus , B" splits and trims to A, Bogus, B, and Bogus is dropped if the
        // registry has no FQN for it; duplicates are kept in order.
        return this.text.split(',')
                .map { it.trim() }
                .filter { registry.getFqnByListenerName(it) != null }
    }

    open fun getHibernateListeners(): List<HibernateListener> {
        val allListeners = registry.getUniqueHibernateListeners()
        // Each selected name becomes the first unique listener whose fqn matches. Names without a
        // match are skipped, so the result can be shorter than the selection.
        return getSelectedHibernateEvents().mapNotNull {
            val fqn = registry.getFqnByListenerName(it)
            if (fqn != null) {
                return@mapNotNull allListeners.find { listener -> listener.fqn == fqn }
            }
            null
        }
    }

    override fun getRenderer(): ColoredListCellRenderer<String> = HibernateEventRender()

    override val titleText: String
        get() {
        return EntityResourceBundle.message("choose.hibernate.event.listener", "Listener")
    }

    override fun searchBy(event: String): String {
        return event
    }

    inner class HibernateEventRender(val withIcon: Boolean = false) : ColoredListCellRenderer<String>() {
        override fun customizeCellRenderer(list: JList<out String>, value: String?, index: Int, selected: Boolean, hasFocus: Boolean) {
            if (value == null) {
                return
            }
            append(value)
            // The listener-name documentation is tried before the event-name documentation. If
            // neither exists, only the plain name is shown and no icon is set.
            val doc = registry.getDocByListenerName(value) ?: registry.getDocByEventName(value) ?: return
            append(" $doc", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            if (withIcon) {
                icon = JpaIcons.Jpa.HibernateEvent
            }
        }
    }

}
