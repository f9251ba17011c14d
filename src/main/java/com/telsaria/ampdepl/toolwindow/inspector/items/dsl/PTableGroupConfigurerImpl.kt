/*
 * Collects the settings of one group block. PTableItemsContainerImpl.group reads the action,
 * tooltip provider and description set here after the block runs, together with the child items
 * gathered by the inherited container.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.intellij.ui.awt.RelativePoint

internal class PTableGroupConfigurerImpl : PTableItemsContainerImpl(), PTableGroupConfigurer {

    var action: DeploymentGroupItem.Action? = null
    var tooltipProvider: (() -> String)? = null
    var description: String? = null

    override fun withAction(title: String, action: (RelativePoint) -> Unit) {
        // Only one action per group is allowed, so a second withAction call throws
        // IllegalArgumentException.
        if (this.action != null) {
            throw IllegalArgumentException("Create action already specified")
        }

        // Wraps the lambda so the group receives a DeploymentGroupItem.Action with the given
        // title.
        this.action = object : DeploymentGroupItem.Action {
            override val title: String = title

            override fun run(actionPoint: RelativePoint) {
                action.invoke(actionPoint)
            }
        }
    }

    /**
     * Repeated calls replace the earlier provider, and the last one wins.
     */
    override fun tooltip(tooltipProvider: () -> String) {
        this.tooltipProvider = tooltipProvider
    }

    override fun description(text: String?) {
        this.description = text
    }
}
