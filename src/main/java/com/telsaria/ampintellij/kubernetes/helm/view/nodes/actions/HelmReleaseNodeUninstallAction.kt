/*
 * An "Uninstall" action that appears only when the selected service-view item is a
 * HelmReleaseNode. It hands the uninstall to that node's release wrapper, and the wrapper does all
 * of the actual work.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmReleaseNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class HelmReleaseNodeUninstallAction : AnAction() {
    init {
        templatePresentation.apply {
            text = "Uninstall"
            icon = AllIcons.Actions.Suspend
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val node = ServiceViewActionUtils.getTarget(e, HelmReleaseNode::class.java) ?: return
        // No confirmation is asked here, so the uninstall starts as soon as the action is chosen.
        node.releaseWrapper.uninstall()
    }

    override fun update(e: AnActionEvent) {
        val node = ServiceViewActionUtils.getTarget(e, HelmReleaseNode::class.java)
        // The action is hidden for every selection that is not a release node.
        e.presentation.isEnabledAndVisible = node != null
    }

    /**
     * BGT makes the platform call update on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
