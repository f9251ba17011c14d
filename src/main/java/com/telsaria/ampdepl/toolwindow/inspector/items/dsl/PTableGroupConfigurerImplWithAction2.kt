/*
 * Wraps a title and a lambda as a DeploymentGroupItem.Action, calling the lambda with the given
 * point as its receiver.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.dsl

import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.intellij.ui.awt.RelativePoint

class PTableGroupConfigurerImplWithAction2(
        override val title: String,
        private val action: RelativePoint.() -> Unit
) : DeploymentGroupItem.Action {

    override fun run(actionPoint: RelativePoint) {
        return action.invoke(actionPoint)
    }
}
