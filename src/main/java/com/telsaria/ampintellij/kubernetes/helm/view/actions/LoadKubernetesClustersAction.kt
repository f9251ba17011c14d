/*
 * An IDE action that reloads the Kubernetes contexts shown in the Helm service view by calling
 * HelmServiceViewContributor.refresh().
 */
package com.telsaria.ampintellij.kubernetes.helm.view.actions

import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class LoadKubernetesClustersAction : DumbAwareAction() {

    /**
     * As a DumbAwareAction it stays usable while the IDE is indexing.
     */
    init {
        templatePresentation.text = "Refresh Kubernetes Contexts"
        templatePresentation.icon = AllIcons.Actions.Refresh
    }

    override fun actionPerformed(e: AnActionEvent) {
        HelmServiceViewContributor.refresh()
    }

}
