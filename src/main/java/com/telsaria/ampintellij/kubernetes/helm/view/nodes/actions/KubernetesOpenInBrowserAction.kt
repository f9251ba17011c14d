/*
 * An action that opens a selected resource's browse targets. It resolves the selected
 * HelmResourceNode, takes its wrapper as a BrowsableResource, and stays visible only when that
 * wrapper has at least one target. With a single target the page opens directly. With several, a
 * popup lists one TargetOpenInBrowserAction per target.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmResourceNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.BrowsableResource
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory

class KubernetesOpenInBrowserAction : AnAction() {
    init {
        templatePresentation.apply {
            text = "Open In Browser"
            icon = AllIcons.General.Web
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The safe cast yields null for wrappers that are not browsable, and the action then
        // returns without doing anything.
        val resource = ServiceViewActionUtils.getTarget(e, HelmResourceNode::class.java)?.resourceWrapper as? BrowsableResource
            ?: return
        val targets = resource.browseTargets

        // One target opens at once, while three targets give a popup with three entries. Because
        // update hides the action for an empty list, this branch normally sees two or more.
        if (targets.size == 1) {
            resource.openInBrowser(targets.first())
        } else {
            val targetActions = targets.map { TargetOpenInBrowserAction(resource, it) }
            // With speed search, the user can filter the targets by typing, and the popup is
            // placed relative to the event's data context.
            JBPopupFactory.getInstance().createActionGroupPopup(
                    "Open In Browser",
                    DefaultActionGroup(targetActions),
                    e.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                    false,
                    null
            ).showInBestPositionFor(e.dataContext)
        }
    }

    override fun update(e: AnActionEvent) {
        // No selected node, or a wrapper that is not browsable, gives an empty list, which hides
        // the action.
        val targets = when (val resource = ServiceViewActionUtils.getTarget(e, HelmResourceNode::class.java)?.resourceWrapper) {
            is BrowsableResource -> resource.browseTargets
            else -> emptyList()
        }
        e.presentation.isEnabledAndVisible = targets.isNotEmpty()
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
