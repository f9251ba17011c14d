/*
 * Wraps a text-accessible component in SFieldWithActions, adds the given action buttons, and
 * exposes the inner field's text through TextAccessor.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.intellij.ui.TextAccessor
import com.intellij.util.ui.JBDimension
import java.awt.Dimension
import javax.swing.JComponent

open class SFieldWithActionsTextAccessor<T>(
    field: T,
    vararg fieldActions: SFieldWithActions.FieldAction
) : SFieldWithActions<T>(field), TextAccessor where T : JComponent, T: TextAccessor {

    init {
        // The second argument is true only for the last action.
        fieldActions.forEachIndexed { i, action ->
            addAction(action, i == fieldActions.size - 1);
        }
        field.border = null
        border = null
    }

    override fun getText(): String = field.text

    /**
     * Null is stored as an empty string.
     */
    override fun setText(text: String?) {
        field.text = text ?: ""
    }

    override fun getButtonMinimumSize(): Dimension = JBDimension(16, 16)
}
