/*
 * Accumulates property-table items in call order. group runs a nested configurer block, turns its
 * result into a DeploymentGroupItem with the collected items as children, and appends it, so
 * nested group calls build nested groups.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.telsaria.ampintellij.ui.ptable.PTableItem

internal open class PTableItemsContainerImpl : PTableItemsContainer {

    private val _items = mutableListOf<PTableItem<*>>()
    /**
     * A read-only view of the same backing list, so it reflects later additions.
     */
    val items: List<PTableItem<*>>
        get() = _items

    override fun group(name: String, expanded: Boolean, configure: PTableGroupConfigurer.() -> Unit) {
        val container = PTableGroupConfigurerImpl()
        // The block must run first, since the action, description, tooltip and children read below
        // are only set while it executes.
        container.configure()

        val group = DeploymentGroupItem(
            name,
            container.action,
            expanded,
            container.description,
            container.tooltipProvider
        )
        container.items.forEach {
            group.addChild(it)
        }

        _items.add(group)
    }

    override fun item(item: PTableItem<*>) {
        _items.add(item)
    }

    override fun items(items: List<PTableItem<*>>) {
        _items.addAll(items)
    }
}
