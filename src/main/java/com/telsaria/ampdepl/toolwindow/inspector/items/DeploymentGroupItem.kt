/*
 * A group row in the property table that can carry an optional action, description and tooltip
 * provider, as built by PTableItemsContainerImpl.group.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.intellij.ui.awt.RelativePoint

open class DeploymentGroupItem(
    name: String,
    val action: Action? = null,
    expanded: Boolean = true,
    var description: String? = null,
    tooltipProvider: (() -> String)? = null
) : PTableGroupImpl(name, expanded, tooltipProvider) {

    /**
     * Only the second column is editable, and only when an action exists.
     */
    override fun isEditable(col: Int): Boolean = col == 1 && action != null

    interface Action {

        val title: String

        fun run(actionPoint: RelativePoint)
    }
}
