/*
 * A DialogWrapper that lists field members in a JBList and keeps the OK button in step with the
 * selection. updateOk runs once at construction and again on every selection change.
 * selectElements maps members to indices of the same ordered list the JBList shows. The center
 * panel stacks the optional header, the scrolling list and any option controls, and the result is
 * read from selectedElements after the dialog closes.
 */
package com.telsaria.ampjpb.ui

import com.intellij.codeInsight.generation.PsiFieldMember
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListSelectionModel

/**
 * Dialog that lets the user pick fields of a class (e.g. for equals/hashCode or toString generation).
 * The fields are listed in the order of [comparator] when one is given; [selectElements] preselects
 * them, and [selectedElements] gives the choice after the dialog was closed with OK.
 */
open class SimpleMemberChooser(
    elements: Array<PsiFieldMember>,
    private val allowEmptySelection: Boolean,
    allowMultiSelection: Boolean,
    project: Project,
    private val headerPanel: JComponent?,
    private val optionControls: Array<JComponent>,
    title: String,
    comparator: Comparator<PsiFieldMember>? = null
) : DialogWrapper(project, true) {

    /**
     * Sorting happens once, here. List indices refer to this order, not to the order of the
     * elements array.
     */
    private val members: List<PsiFieldMember> = if (comparator != null) elements.sortedWith(comparator) else elements.toList()

    private val list = JBList(members).apply {
        selectionMode = if (allowMultiSelection) ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
        else ListSelectionModel.SINGLE_SELECTION
        // Renders each member's text instead of its toString by handing value.text to a plain
        // DefaultListCellRenderer.
        cellRenderer = javax.swing.DefaultListCellRenderer().let { base ->
            javax.swing.ListCellRenderer<PsiFieldMember> { l, value, index, selected, focus ->
                base.getListCellRendererComponent(l, value?.text, index, selected, focus)
            }
        }
        // Every selection change re-runs updateOk, so OK turns off as soon as the selection
        // empties when empty selections are not allowed.
        addListSelectionListener { updateOk() }
    }

    /**
     * Runs after the list property is initialised, which init() needs because it calls
     * createCenterPanel, and that adds the list. The updateOk that follows sets OK's initial
     * state: off for an empty list selection unless allowEmptySelection.
     */
    init {
        setTitle(title)
        init()
        updateOk()
    }

    /** The chosen members, or null when the dialog was not closed with OK. */
    val selectedElements: List<PsiFieldMember>?
        get() = if (exitCode == OK_EXIT_CODE) list.selectedValuesList else null

    fun selectElements(toSelect: Array<PsiFieldMember>) {
        // Members not in the list give -1 and are dropped. For example, [a, x], with a at index 2
        // and x absent, selects index 2 only. Any earlier selection is replaced.
        val indices = toSelect.map { members.indexOf(it) }.filter { it >= 0 }.toIntArray()
        list.selectedIndices = indices
    }

    private fun updateOk() {
        isOKActionEnabled = allowEmptySelection || !list.isSelectionEmpty
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout())
        headerPanel?.let { panel.add(it, BorderLayout.NORTH) }
        panel.add(JBScrollPane(list), BorderLayout.CENTER)
        // The options strip is added only when there are controls, so an empty array leaves
        // nothing below the list.
        if (optionControls.isNotEmpty()) {
            val options = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
            optionControls.forEach { options.add(it) }
            panel.add(options, BorderLayout.SOUTH)
        }
        return panel
    }

    /**
     * Focus starts in the list, so the keyboard can pick members at once.
     */
    override fun getPreferredFocusedComponent(): JComponent = list
}
