/*
 * Adds a "Kubernetes Resource" create action that opens a speed-search popup of per-resource
 * actions built by KubernetesResourceEPBean.createActions(). It runs only when a project is
 * present and SubscriptionUtils.noNeedToShowDialog returns true.
 */
package com.telsaria.ampintellij.kubernetes.resources

import com.telsaria.ampdepl.action.isGlobalActionPlace
import com.telsaria.ampdepl.action.isNavigatorContextMenu
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.intellij.ide.actions.CreateInDirectoryActionBase
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory

class NewKubernetesResourceAction : CreateInDirectoryActionBase() {

    init {
        templatePresentation.apply {
            icon = KubernetesIcons.kubernetes
            text = "Kubernetes Resource"
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        if (!SubscriptionUtils.noNeedToShowDialog(project)) return
        val actions = KubernetesResourceEPBean.createActions()
        JBPopupFactory.getInstance()
            .createActionGroupPopup(
                "Kubernetes Resources", DefaultActionGroup(actions), e.dataContext,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false, null
            )
            .showInBestPositionFor(e.dataContext)
    }

    /**
     * Widens the base directory-based availability, so the action also shows in global action
     * places and navigator context menus.
     */
    override fun isAvailable(e: AnActionEvent): Boolean = super.isAvailable(e)
            || e.isGlobalActionPlace()
            || e.isNavigatorContextMenu()

}
