package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.openapi.application.runReadAction

/**
 * Marks the inspector items builders, so an inner block cannot call an outer block's members.
 */
@DslMarker
annotation class PTableDsl

fun buildInspectorItems(build: PTableItemsContainer.() -> Unit): List<PTableItem<*>> {
    // The whole build runs under one read action, so builders may read PSI directly.
    return runReadAction {
        val group = PTableItemsContainerImpl()
        group.build()
        group.items
    }
}
