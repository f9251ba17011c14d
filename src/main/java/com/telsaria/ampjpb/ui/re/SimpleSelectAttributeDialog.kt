/*
 * Shows a dialog with a checkable, speed-searchable list of attributes and reads back which ones
 * are checked. Subclasses supply each item's display text, createCenterPanel fills the list and
 * pre-checks the given selection, and selectedAttributes reports the checked items in list order.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckBoxList
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.ScrollPaneFactory
import javax.swing.JCheckBox
import javax.swing.JComponent

abstract class SimpleSelectAttributeDialog<T>(
    project: Project,
    allAttributes: Collection<T>,
    selectedIdAttributes: Collection<T>,
    dialogTitle: String
) : HDialogWrapper(project) {

    /**
     * Set only in createCenterPanel, so reading selectedAttributes or the focus component before
     * the panel is built throws.
     */
    private lateinit var columnList: CheckBoxList<T>

    /**
     * Declared before the init block, so these are assigned before init() runs, and any override
     * it reaches can read them.
     */
    private val allAttributes = allAttributes
    private val selectedIdAttributes = selectedIdAttributes

    init {
        title = dialogTitle
        init()
    }

    val selectedAttributes: List<T>
        get() {
            val count = columnList.itemsCount
            // With three items where the first and third are checked, the result is those two
            // items in that order.
            return (0 until count).filter { columnList.isItemSelected(it) }
                .mapNotNull { columnList.getItemAt(it) }
        }

    override fun createCenterPanel(): JComponent {
        columnList = CheckBoxList()
        // Search matches the checkbox text, which is what getAttributeName returned.
        ListSpeedSearch.installOn(columnList) { (it as JCheckBox).text }
        allAttributes.forEach {
            columnList.addItem(
                it, getAttributeName(it),
                selectedIdAttributes.contains(it)
            )
        }
        return ScrollPaneFactory.createScrollPane(columnList)
    }

    abstract fun getAttributeName(attribute: T): String

    override fun getPreferredFocusedComponent(): JComponent = columnList
}
