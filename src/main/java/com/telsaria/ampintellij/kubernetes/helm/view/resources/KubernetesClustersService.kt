/*
 * Project-level service that holds one KubernetesCluster per context from
 * KubernetesContextsManager. loadClusters replaces the whole set, and findCluster looks a cluster
 * up by kubeconfig path and context name.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContextsManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

@Service(Service.Level.PROJECT)
class KubernetesClustersService(val project: Project) : Disposable {

    val clusters: List<KubernetesCluster>
        get() = myClusters
    private val myClusters = mutableListOf<KubernetesCluster>()

    fun loadClusters(): List<KubernetesCluster> {
        // The previous clusters are disposed before the list is rebuilt, which stops their pod
        // informers and closes their clients.
        myClusters.forEach { Disposer.dispose(it) }
        myClusters.clear()
        myClusters += KubernetesContextsManager.getInstance(project).getAllContexts().map { KubernetesCluster(project, it) }
        return myClusters
    }

    /**
     * Both the config file path and the context name must match, otherwise the result is null.
     */
    fun findCluster(kubeconfigPath: String, context: String) = myClusters.find { it.context.configFilePath == kubeconfigPath && it.context.name == context }

    override fun dispose() {
        myClusters.forEach { Disposer.dispose(it) }
    }

    companion object {
        fun getInstance(project: Project): KubernetesClustersService = project.service()
    }
}
