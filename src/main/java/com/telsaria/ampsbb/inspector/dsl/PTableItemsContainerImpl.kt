/*
 * Accumulates built items in declaration order in a mutable list. Nested groups get a fresh
 * PTableGroupConfigurerImpl, which is itself a container, so groups can nest to any depth.
 */
package com.telsaria.ampsbb.inspector.dsl

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.items.SpringPTableGroupItem

internal open class PTableItemsContainerImpl : PTableItemsContainer {

    val items: MutableList<PTableItem<*>> = mutableListOf()

    override fun group(
        name: String,
        expanded: Boolean,
        tooltipProvider: (() -> String?)?,
        configure: PTableGroupConfigurer.() -> Unit
    ) {
        val groupConfigurer = PTableGroupConfigurerImpl()
        // The block runs before the group item exists, so its actions and children are collected
        // first and handed over in one step, with children keeping their declaration order.
        groupConfigurer.configure()
        val groupImpl = SpringPTableGroupItem(
            name = name,
            createAction = groupConfigurer.createAction,
            removeAction = groupConfigurer.removeAction,
            expanded = expanded,
            tooltipProvider = tooltipProvider
        )
        groupConfigurer.items.forEach { groupImpl.addChild(it) }
        items.add(groupImpl)
    }

    override fun item(item: PTableItem<*>) {
        items.add(item)
    }

    override fun items(items: List<PTableItem<*>>) {
        this.items.addAll(items)
    }
}
