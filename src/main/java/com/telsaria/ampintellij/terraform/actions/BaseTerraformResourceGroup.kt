/*
 * Action group that appears only on a structure-tree resource node. The node's resource type must
 * equal the full type name built from this group's provider id and short type.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.model.getFullTypeName
import com.telsaria.ampintellij.terraform.structuretree.TerraformResourceNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

open class BaseTerraformResourceGroup(
    val providerId: String,
    val type: String
) : DefaultActionGroup() {

    override fun update(e: AnActionEvent) {
        val node = e.node() as? TerraformResourceNode
        val tfModel = node?.tfConfiguration
        val resource = node?.resource

        // Any other kind of node, or a node without a configuration or a resource, hides and
        // disables the group.
        e.presentation.isEnabledAndVisible = resource != null && tfModel != null &&
                resource.type == tfModel.getFullTypeName(providerId, type)
    }

    /**
     * update only reads node data, so it runs on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
