/*
 * A property-table group row holding a boolean read from a supplied provider and written back
 * through the subclass's doSetValue. In dumb mode the provider is never called and false is used
 * instead, both at construction and in getValue.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.StatelessItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project

abstract class BooleanGroupItem<M : InspectorModel>(
    name: String,
    val model: M,
    val project: Project,
    val valueProvider: () -> Boolean
) : PTableGroupImpl(name, !DumbService.isDumb(project) && valueProvider()), BooleanTableItem, StatelessItem {

    /**
     * Only the first column stays read-only.
     */
    override fun isEditable(col: Int): Boolean = col != 0

    override fun getValue(): Boolean {
        if (!DumbService.isDumb(project)) {
            return valueProvider()
        }
        return false
    }

    override fun setValue(value: Any?) {
        // Null or any non-Boolean input is passed on as false.
        doSetValue((value as? Boolean) ?: false)
    }

    abstract fun doSetValue(value: Boolean)
}
