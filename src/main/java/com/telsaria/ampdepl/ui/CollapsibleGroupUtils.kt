/*
 * Builds a collapsible group whose expanded state is stored in application-level
 * PropertiesComponent, read once on creation and written on every toggle.
 */
package com.telsaria.ampdepl.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.dsl.builder.CollapsibleRow
import com.intellij.ui.dsl.builder.Panel

fun Panel.collapsibleGroupWithState(
    @NlsContexts.BorderTitle title: String,
    key: String,
    defaultExpanded: Boolean = false,
    indent: Boolean = true,
    init: Panel.() -> Unit
): CollapsibleRow {

    val row = collapsibleGroup(title, indent, init)

    // Two groups given the same key share one stored state.
    val finalKey = "amplicode.deployment.collapsible#$key"

    // Uses defaultExpanded until a value has been stored under this key.
    var myExpanded = PropertiesComponent.getInstance().getBoolean(finalKey, defaultExpanded)
    row.expanded = myExpanded;
    row.addExpandedListener {
        myExpanded = it;
        PropertiesComponent.getInstance().setValue(finalKey, myExpanded)
    }

    return row
}
