/*
 * Context-menu action group for Kubernetes section nodes: it is visible and enabled exactly when
 * isNodeContextMenu returns true for KubernetesSection.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel.actions

import com.telsaria.ampdepl.action.isNodeContextMenu
import com.telsaria.ampintellij.kubernetes.structurepanel.KubernetesSection
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class KubernetesSectionActionGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        super.update(e)
        val presentation = e.presentation
        presentation.isEnabledAndVisible = e.isNodeContextMenu(KubernetesSection::class)
    }

    /**
     * Update is run on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
