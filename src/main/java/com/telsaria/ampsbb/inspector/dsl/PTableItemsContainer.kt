/*
 * Builder scope: item and items append entries, while group runs a nested block whose contents and
 * actions become one group item.
 */
package com.telsaria.ampsbb.inspector.dsl

import com.telsaria.ampintellij.ui.ptable.PTableItem

@PTableDsl
interface PTableItemsContainer {

    fun group(
        name: String,
        expanded: Boolean = true,
        tooltipProvider: (() -> String?)? = null,
        configure: PTableGroupConfigurer.() -> Unit = {}
    )

    fun item(item: PTableItem<*>)

    fun items(items: List<PTableItem<*>>)
}
