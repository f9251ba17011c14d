/*
 * Draws a class-name cell as a short name followed by a grey package name. A set value uses
 * regular text; an empty value falls back to the default in grey italics.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer
import com.telsaria.ampjpb.util.NamingUtil
import com.intellij.ui.SimpleTextAttributes

class ClassCellRenderer @JvmOverloads constructor(
    val showPackages: Boolean = true
) : PropertyRenderer() {

    override fun customizeCellRenderer(
        table: PTable, item: PTableItem<*>,
        selected: Boolean, hasFocus: Boolean, row: Int, column: Int
    ) {
        // Any other item type leaves the cell blank.
        if (item !is InspectorModelItem<*, *>) return

        // Null and empty strings are treated alike, so both mean unset.
        val textValue = item.value?.toString() ?: ""
        val defaultValueText = item.defaultValue?.toString() ?: ""

        if (textValue.isEmpty() && defaultValueText.isEmpty()) {
            return
        }

        if (textValue.isNotEmpty()) {
            append(NamingUtil.getShortClassName(textValue), SimpleTextAttributes.REGULAR_ATTRIBUTES)
            // When showPackages is false, only the short name appears.
            if (showPackages) {
                append(" ")
                append(NamingUtil.getPackageName(textValue), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        } else {
            append(NamingUtil.getShortClassName(defaultValueText), SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
            if (showPackages) {
                append(" ")
                append(NamingUtil.getPackageName(defaultValueText), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }
}
