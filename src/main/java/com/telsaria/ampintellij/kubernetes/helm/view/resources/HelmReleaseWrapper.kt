/*
 * Represents one Helm release in a Kubernetes cluster for the service view, using the release's
 * namespace wrapper as the source of its resources. Resources and pods belong to the release when
 * their helmReleaseId equals this wrapper's id, which has the form "namespace/name".
 * doLoadChildren loads the namespace if needed and stores a readiness baseline. refreshStatus
 * compares fresh pod readiness to that baseline, so a deploy notification appears only after a
 * load has first seen unready pods. uninstall runs the Helm CLI, then its callback removes the
 * wrapper from its views and the cluster and announces each removed node.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.helm.HelmChartIndexUtils
import com.telsaria.ampintellij.kubernetes.helm.HelmRelease
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmReleaseNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.PodWrapper
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import io.fabric8.kubernetes.api.model.HasMetadata

class HelmReleaseWrapper(
    project: Project,
    val helmRelease: HelmRelease,
    val cluster: KubernetesCluster,
) : ResourceWithChildrenBase<HelmReleaseNode>(project) {

    /**
     * Null when the release carries no namespace; the members below that read the namespace then
     * fall back to empty, null, false or do nothing.
     */
    val namespace = helmRelease.namespace?.let { cluster.getNamespace(it) }

    /**
     * For example, name "web" in namespace "prod" gives "prod/web"; a missing name or namespace
     * gives null.
     */
    val id = id(helmRelease.name, helmRelease.namespace)
    /**
     * Computed once, under a read action: the project's indexed charts are turned into PSI
     * directories, and the first chart whose fullName equals the release's chart name wins, or
     * null when none matches.
     */
    val chartDir by lazy {
        runReadAction {
            HelmChartIndexUtils.getHelmCharts(project)
                .mapNotNull { PsiManager.getInstance(project).findDirectory(it) }
                .mapNotNull { HelmChartPsi.forDirectory(it) }
                .find { it.fullName == helmRelease.chart }
                ?.psiDir
        }
    }

    // Readiness of the release's pods as of the last check; null until the first check
    private var myIsReady: Boolean? = null

    /**
     * Requires the namespace to be loaded too, since resources and readiness are read from it.
     */
    override val isInitialized: Boolean get() = super.isInitialized && namespace != null && namespace.isInitialized

    fun getResources() = namespace?.resources?.filter { it.helmReleaseId == id } ?: emptyList()

    /**
     * Returns without setting the baseline when there is no namespace, which leaves myIsReady null
     * and blocks notifications in refreshStatus.
     */
    override suspend fun doLoadChildren() {
        val myNamespace = namespace ?: return

        // Loading synchronously here ensures the pod list below is current before readiness is
        // judged.
        if (!myNamespace.isInitialized) {
            myNamespace.loadChildrenSync()
        }

        // all() is true for an empty list, so a release with no pods counts as ready.
        myIsReady = myNamespace.resources
            .filterIsInstance<PodWrapper>()
            .filter { it.helmReleaseId == id }
            .all { it.isReady }
    }

    /**
     * The namespace is refreshed before this wrapper's own refresh so that the children rebuilt
     * afterwards come from fresh namespace data.
     */
    override fun refresh() {
        namespace?.refresh()
        super.refresh()
    }

    fun refreshStatus() {
        // The trailing == true turns a missing namespace into false, while a namespace with no
        // matching pods gives true.
        val isReady = namespace?.resources
            ?.filterIsInstance<PodWrapper>()
            ?.filter { it.helmReleaseId == id }
            ?.all { it.isReady } == true
        // Notify only on the transition from not ready to ready
        if (isReady && myIsReady == false) {
            // The action is added only when a view node exists, and it selects the first node in
            // the Helm service view.
            val actions = mutableListOf<NotificationAction>()
            myViewNodes.values.firstOrNull()?.let { myNode ->
                actions += object : NotificationAction("Show notes") {
                    override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                        ServiceViewManager.getInstance(project).select(
                            myNode,
                            HelmServiceViewContributor::class.java,
                            true,
                            true
                        )
                    }
                }
            }
            HNotificationManager.getInstance(project).showNotification(
                "Helm Release Deployed",
                null,
                "Application <b>${helmRelease.name}</b> successfully deployed to " +
                        "Kubernetes cluster <b>${cluster.name}</b> in namespace <b>${helmRelease.namespace}</b>",
                NotificationType.INFORMATION,
                true,
                *actions.toTypedArray()
            )
        }
        // Stored on every call, so each later transition from not ready to ready notifies again.
        myIsReady = isReady
    }

    fun refreshPortForwardingView() {
        myViewNodes.values.forEach { it.refreshPortForwards() }
    }

    override val progressTitle get() = "Loading resources for Helm release ${helmRelease.name}"

    override fun createViewNode() = HelmReleaseNode(this)

    fun getResourceByUid(uid: String) = namespace?.getResourceByUid(uid)

    fun uninstall() {
        // Without a release name nothing is run.
        val releaseName = helmRelease.name ?: return
        // Falls back to "default" when the release has no namespace.
        val namespace = helmRelease.namespace ?: "default"
        val kubeContext = cluster.context.name
        val kubeconfigPath = cluster.context.configFilePath

        // The trailing lambda is the completion callback; it detaches the wrapper and then
        // publishes SERVICE_REMOVED for each of its view nodes.
        HelmCliExecutor.getInstance().executeWithConsole(
            project,
            "Unistall Helm release",
            params = arrayOf(
                "uninstall",
                releaseName,
                "--kubeconfig", kubeconfigPath,
                "--kube-context", kubeContext,
                "-n", namespace
            )
        ) { _ ->
            remove()
            myViewNodes.forEach { (_, viewNode) ->
                project.messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(
                    ServiceEventListener.ServiceEvent.createEvent(
                        ServiceEventListener.EventType.SERVICE_REMOVED,
                        viewNode,
                        HelmServiceViewContributor::class.java
                    )
                )
            }
        }
    }

    /**
     * Detaches the view before the cluster drops this release.
     */
    fun remove() {
        removeView()
        cluster.removeHelmRelease(this)
    }

    companion object {
        private fun helmReleaseFilter(release: HelmRelease) = { it: HasMetadata ->
            it.metadata.annotations["meta.helm.sh/release-name"] ==
                    release.name &&
                    it.metadata.annotations["meta.helm.sh/release-namespace"] ==
                    release.namespace
        }

        fun id(releaseName: String?, releaseNamespace: String?) =
            if (releaseName != null && releaseNamespace != null)
                "$releaseNamespace/$releaseName" else null
    }

}
