/*
 * Calls usable inside a group block that set the group's action, tooltip provider and description
 * alongside its child items.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.intellij.ui.awt.RelativePoint

@PTableDsl
interface PTableGroupConfigurer : PTableItemsContainer {

    fun withAction(title: String, action: (RelativePoint) -> Unit)

    fun tooltip(tooltipProvider: () -> String)

    fun description(text: String?)
}
