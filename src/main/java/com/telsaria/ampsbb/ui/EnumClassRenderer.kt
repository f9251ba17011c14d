/*
 * Renders list or combo items as a name from nameProvider, with an optional tooltip. A grey "
 * default" suffix marks the default item. Null items, or items whose toString() is blank, render
 * as empty cells.
 */
package com.telsaria.ampsbb.ui

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.Component
import javax.swing.JList

open class EnumClassRenderer<T>(
    protected val nameProvider: (T) -> String,
    protected val toolTipProvider: ((T) -> String)? = null,
    protected val defaultValue: T? = null
) : ColoredListCellRenderer<T>() {

    override fun customizeCellRenderer(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean) {
        // For blank values, nameProvider is never called, so it only ever receives non-null
        // values.
        if (isBlank(value)) {
            return
        }

        append(nameProvider(value!!))
        if (isDefaultValue(value)) {
            append(" default", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    private fun isBlank(value: T?): Boolean {
        return value == null || value.toString().isBlank()
    }

    private fun isDefaultValue(value: T?): Boolean {
        // && binds tighter than ||. A value counts as default if it is a WithDefaultValue with
        // isDefault set, or if it equals a non-null defaultValue. For example, with defaultValue =
        // B, item B gets the suffix.
        return value is WithDefaultValue && value.isDefault || defaultValue != null && value == defaultValue
    }

    override fun getListCellRendererComponent(
        list: JList<out T>?,
        value: T?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ): Component {
        val component = super.getListCellRendererComponent(list, value, index, selected, hasFocus)

        if (!isBlank(value)) {
            // The tooltip is only set for non-blank values. With no toolTipProvider, it is set to
            // null.
            toolTipText = toolTipProvider?.invoke(value!!)
        }

        return component
    }
}
