/*
 * Makes a cluster node's cluster the current Kubernetes context for the project. The update method
 * shows the action only when the service view targets a HelmKubernetesClusterNode. The
 * actionPerformed method then passes that cluster's name to the project's
 * KubernetesContextsManager.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmKubernetesClusterNode
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContextsManager
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class SelectClusterAction() : AnAction() {

    init {
        templatePresentation.text = "Set Cluster as Current"
        templatePresentation.icon = AllIcons.General.Pin
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The contexts manager is looked up per project, so without a project the action does
        // nothing.
        val project = e.project ?: return
        val clusterNode = ServiceViewActionUtils.getTarget(e, HelmKubernetesClusterNode::class.java) ?: return
        KubernetesContextsManager.getInstance(project)
            .selectContext(clusterNode.cluster.name)
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = ServiceViewActionUtils.getTarget(e, HelmKubernetesClusterNode::class.java) != null
    }
    /**
     * The update check reads only the service-view selection, which lets it run on a background
     * thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
