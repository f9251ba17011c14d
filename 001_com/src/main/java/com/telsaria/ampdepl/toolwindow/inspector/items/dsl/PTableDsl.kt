package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.openapi.application.runReadAction

/**
 * Builds the whole item list inside one read action, so every builder block runs with read access.
 */
fun buildInspectorItems(build: PTableItemsContainer.() -> Unit): List<PTableItem<*>> = runReadAction {
    val group = PTableItemsContainerImpl()
    group.build()
    group.getItems()
}
