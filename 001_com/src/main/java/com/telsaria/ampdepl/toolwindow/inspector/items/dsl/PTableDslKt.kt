@file:JvmName("PTableDslKt")

package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.openapi.application.runReadAction

fun buildInspectorItems(build: PTableItemsContainer.() -> Unit): List<PTableItem<*>> {
    // The whole build runs under one read action, so builders may read PSI directly.
    return runReadAction {
        val group = PTableItemsContainerImpl()
        group.build()
        group.items
    }
}
