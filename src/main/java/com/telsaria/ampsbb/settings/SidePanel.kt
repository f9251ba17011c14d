/*
 * Shows section titles as a bold list on the side-panel background. Each settled selection is
 * passed to a callback, which the caller uses to switch the displayed content.
 */
package com.telsaria.ampsbb.settings

import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Font
import javax.swing.DefaultListModel
import javax.swing.JList
import javax.swing.JPanel

class SidePanel(
    sections: List<SidePanelSection>,
    private val sectionListener: (SidePanelSection) -> Unit
) : JPanel(BorderLayout()) {
    private val model: DefaultListModel<SidePanelSection> = DefaultListModel<SidePanelSection>().apply {
        addAll(sections)
    }
    private val list: JBList<SidePanelSection> = JBList(model)

    init {
        // The first entry is selected before the listener is attached, so this initial selection
        // does not invoke sectionListener.
        list.selectedIndex = 0
        list.background = UIUtil.SIDE_PANEL_BACKGROUND
        list.border = JBUI.Borders.emptyTop(5)
        list.addListSelectionListener { e ->
            if (e.valueIsAdjusting) return@addListSelectionListener
            list.selectedValue?.let {
                sectionListener(it)
            }
        }
        list.cellRenderer = object : SimpleListCellRenderer<SidePanelSection>() {
            override fun customize(
                list: JList<out SidePanelSection>,
                value: SidePanelSection?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                text = value?.title ?: ""
                border = JBEmptyBorder(UIUtil.PANEL_REGULAR_INSETS)
            }
        }

        list.font = UIUtil.getListFont().deriveFont(Font.BOLD)

        add(list, BorderLayout.CENTER)


    }
}
