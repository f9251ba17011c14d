/*
 * Draws a test context provider as its name then its description in gray, with its icon, plus a
 * tooltip loaded from the provider's documentation resource.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.help.loadHtmlFromClassPath
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.JList

open class TestContextFieldRender(
    val project: Project
) : ColoredListCellRenderer<TestContextProvider<*>>() {
    override fun customizeCellRenderer(
        list: JList<out TestContextProvider<*>>,
        value: TestContextProvider<*>?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        // Null entries render as an empty cell.
        if (value === null) {
            return
        }

        append(value.presentation.name)
        append(" ")
        append(value.presentation.description, SimpleTextAttributes.GRAY_ATTRIBUTES)
        icon = value.presentation.icon

        // Loaded through this renderer's class loader; with no documentation the tooltip becomes
        // null.
        toolTipText = value.presentation.documentation?.loadHtmlFromClassPath(javaClass.classLoader)
    }
}
