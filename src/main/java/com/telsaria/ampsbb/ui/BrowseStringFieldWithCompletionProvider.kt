/*
 * Provides a text field of comma-separated strings with completion over the given variants. Its
 * action shows a dialog built from the project and the currently typed items, and list cells
 * render each string as plain text.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampjpb.ui.EventCompletionProvider
import com.telsaria.ampjpb.ui.EventField
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.util.ui.JBUI
import javax.swing.JList

class BrowseStringFieldWithCompletionProvider(
    val project: Project,
    override val titleText: String,
    variants: MutableList<String>,
    isMultiselect: Boolean = true
) : EventField<String>(project, variants, isMultiselect, EventCompletionProvider(variants, isMultiselect)) {

    inner class FieldRender : ColoredListCellRenderer<String>() {
        override fun customizeCellRenderer(list: JList<out String>, value: String?, index: Int, selected: Boolean, hasFocus: Boolean) {
            // A null value leaves the cell empty.
            value ?: return
            append(value.toString())
        }
    }

    val selectedItems: List<String>
        get() {
            if (text.isEmpty()){
                return listOf()
            } else {
                // For example "a, b" yields [a, b], while "a,,b" keeps an empty middle entry.
                return text.split(',').map{ it.trim() }
            }
        }

    init {
        border = JBUI.Borders.empty()
        addActionListener {
            val dialog = ChooseEventDialog(project, selectedItems)
            dialog.show()
        }
    }

    override fun getRenderer(): ColoredListCellRenderer<String> = FieldRender()
    override fun searchBy(event: String): String = event

}
