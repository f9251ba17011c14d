/*
 * Shows a modal list of the given items and returns the one the user picked. An optional
 * description label can sit above the list, and an optional renderer can draw the cells. The list
 * model copies the items once, at construction.
 */
package com.telsaria.ampintellij.ui.dialog

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.DefaultListModel
import javax.swing.ListCellRenderer

open class ItemSelectionDialog<T>(
        project: Project?,
        private val items: Collection<T>,
        title: String = "Select Item",
        private val description: String? = null,
        cellRenderer: ListCellRenderer<T>? = null
) : DialogWrapper(project) {
    private val selector = JBList(DefaultListModel<T>().apply {
        addAll(items)
    })

    init {
        if (cellRenderer != null) {
            selector.cellRenderer = cellRenderer
        }

        setTitle(title)
        // Must run last, because DialogWrapper.init() builds the UI through createCenterPanel.
        // That needs the renderer and title already set.
        init()
    }

    val selectedItem: T?
        get() = selector.selectedValue

    override fun createCenterPanel(): BorderLayoutPanel = JBUI.Panels.simplePanel().apply {
        if (description != null) {
            addToTop(JBLabel(description))
        }

        addToCenter(selector)
    }

    /**
     * Returns null when the dialog is cancelled, and also when OK is pressed with no row selected.
     */
    fun showAndGetItem(): T? = if (showAndGet()) selectedItem else null
}
