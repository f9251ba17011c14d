package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint

/**
 * Collects child rows through the unary plus operator, then attaches them in order under one
 * ConstraintItem.
 */
class ConstraintBuilder(val constraint: Constraint, val attribute: EntityAttributePsi) {
    val items = mutableListOf<PTableItem<*>>()

    operator fun PTableItem<*>.unaryPlus() {
        items.add(this)
    }

    fun build(): ConstraintItem {
        val item = ConstraintItem(constraint, attribute)
        items.forEach { item.addChild(it) }
        return item
    }
}
