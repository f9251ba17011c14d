/*
 * Base for structure-view actions that show only for a supported tree node. update reads the node
 * from the event's data context and sets enabled and visible together, so subclasses supply just
 * isSupportedNode.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

abstract class BaseConfigureAction : BasePluginAnAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)

        val node = StructureKeys.STRUCTURE_NODE.getData(e.dataContext)

        e.presentation.setEnabledAndVisible(
            node is AbstractTreeNode<*> && isSupportedNode(node)
        )
    }

    /**
     * Since update calls isSupportedNode, that check runs on the EDT.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    protected abstract fun isSupportedNode(node: AbstractTreeNode<*>): Boolean
}
