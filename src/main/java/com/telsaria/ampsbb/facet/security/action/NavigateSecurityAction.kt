/*
 * Jumps from a security configuration node in the structure tree to the PSI element behind its
 * model. update shows the action only when that element is non-null, and actionPerformed navigates
 * to it.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampsbb.structure.configuration.security.SecurityConfigurationNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.PsiNavigateUtil

open class NavigateSecurityAction : AnAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        val nodeDescriptor = StructureKeys.STRUCTURE_NODE.getData(e.dataContext)
        e.presentation.isEnabledAndVisible = nodeDescriptor is AbstractTreeNode<*> && isSupportedNode(nodeDescriptor)
    }

    protected fun isSupportedNode(nodeDescriptor: AbstractTreeNode<*>): Boolean {
        val securityConfigurationNode = (nodeDescriptor as? SecurityConfigurationNode) ?: return false
        return securityConfigurationNode.run {
            model.psiElement != null
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The cast relies on update having accepted only a SecurityConfigurationNode.
        val data = StructureKeys.STRUCTURE_NODE.getData(e.dataContext) as SecurityConfigurationNode
        val model = data.model
        PsiNavigateUtil.navigate(model.psiElement)
    }

    /**
     * update runs on a background thread because it only reads the node's model.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
