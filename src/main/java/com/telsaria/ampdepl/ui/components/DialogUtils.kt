/*
 * Adds a collapsible advanced section to a UI DSL panel whose expanded state is saved in
 * PropertiesComponent, so it reopens as last left.
 */
package com.telsaria.ampdepl.ui.components

import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ui.dsl.builder.CollapsibleRow
import com.intellij.ui.dsl.builder.Panel

fun Panel.advancedGroup(updateSizeDialog: (() -> Unit)? = null, init: Panel.() -> Unit): CollapsibleRow {
    val advancedGrouped = collapsibleGroup(DeploymentBundle.message("dialog.advanced"), init = init)
    // Starts collapsed when nothing has been saved yet.
    advancedGrouped.expanded = PropertiesComponent.getInstance().getBoolean(ADVANCED_EXPANDED_KEY, false)
    advancedGrouped.addExpandedListener {
        PropertiesComponent.getInstance().setValue(ADVANCED_EXPANDED_KEY, it)
        // Runs after saving so the dialog can resize to the new content.
        updateSizeDialog?.invoke()
    }
    return advancedGrouped
}

/**
 * Every advanced group shares this key, so toggling one sets the state for all.
 */
const val ADVANCED_EXPANDED_KEY = "ADVANCED_EXPANDED_KEY"
