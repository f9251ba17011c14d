/*
 * Builder scope of the inspector DSL: it adds rows singly, as a list, or under a named group
 * shaped by a nested block.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.telsaria.ampintellij.ui.ptable.PTableItem

@PTableDsl
interface PTableItemsContainer {
    fun group(
            name: String,
            expanded: Boolean = true,
            configure: PTableGroupConfigurer.() -> Unit = {}
    )
    fun item(item: PTableItem<*>)
    fun items(items: List<PTableItem<*>>)
}
