package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl

/**
 * Group item with optional [createAction] and [removeAction]; [isEditable] depends on the existence of [createAction]
 */
class SpringPTableGroupItem(name: String,
                            val createAction: CreateAction? = null,
                            val removeAction: RemoveAction? = null,
                            expanded: Boolean = true, tooltipProvider: (() -> String?)? = null)
    : PTableGroupImpl(name, expanded, tooltipProvider) {

    /**
     * Only the second column is editable, and only when a create action exists; a group with just
     * removeAction stays read-only there.
     */
    override fun isEditable(col: Int): Boolean {
        return col == 1 && createAction != null
    }
}
