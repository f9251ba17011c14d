/*
 * Adds a Kubernetes cluster managed by Terraform in Yandex Cloud to the kubeconfig. It reads the
 * cluster id and name from Terraform state for the selected structure-tree resource and checks
 * that the Yandex Cloud CLI runs. It then asks the user for a connection and context name, stores
 * that connection as a CLI profile and runs the CLI's get-credentials command. State loading
 * blocks under modal progress, while the rest runs in a child coroutine scope.
 */
package com.telsaria.ampintellij.yc.terraform.actions

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContextsManager
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle
import com.telsaria.ampintellij.terraform.runtime.TerraformRunSettingsService
import com.telsaria.ampintellij.terraform.runtime.TerraformRuntimeService
import com.telsaria.ampintellij.terraform.structuretree.TerraformResourceNode
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampintellij.yc.cli.YandexCliExecutorService
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.settings.YandexSettingsConfigurable
import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.util.progress.withProgressText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectYCKubernetesAction : AnAction() {

    init {
        templatePresentation.text = "Add to Kubeconfig"
        templatePresentation.icon = AllIcons.Ide.ConfigFile
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The action does nothing unless the selected node is a TerraformResourceNode.
        val resourceNode = e.node() as? TerraformResourceNode ?: return
        val resource = resourceNode.resource
        val resourceAddress = resource.ref

        // The state is read on the IO dispatcher while a modal progress blocks the caller. If the
        // state is null, clusterId below ends up null.
        val state = runWithModalProgressBlocking(project, "Loading Terraform State") {
            withContext(Dispatchers.IO) {
                TerraformRuntimeService.getInstance(project).showState(resourceNode.tfConfiguration)
            }
        }
        // The state entry is matched by comparing its address with the resource's ref.
        val resourceState = state?.values?.rootModule?.resources?.firstOrNull { rs -> rs.address == resourceAddress }
        val clusterId = resourceState?.values?.get("id")?.toString()
        val clusterName = resourceState?.values?.get("name")?.toString()

        // A missing id means the state has no matching resource or that resource has no id value.
        if (clusterId == null) {
            HNotificationManager.getInstance(project).showNotification(
                "Kubernetes Cluster Not Found",
                "Probably Terraform configuration has not been applied yet",
                NotificationType.INFORMATION,
                true
            )
            return
        }

        DeploymentCoroutineScopeHolder.createChildScope(this).launch {
            // The two-second timeout keeps a hung CLI from stalling the flow. Any exception is
            // turned into null by runCatching.
            val version = withProgressText("Checking Yandex Cloud CLI installation") {
                withContext(Dispatchers.IO) {
                    runCatching {
                        YandexCliExecutorService.getInstance(project).getExecutableVersion(timeoutMs = 2000)
                    }
                        .getOrNull()
                }
            }
            // A null version means the CLI could not be run. The notification's action opens the
            // Yandex settings page.
            if (version == null) {
                HNotificationManager.getInstance(project).showNotification(
                    null,
                    "Yandex Cloud CLI is not found",
                    NotificationType.ERROR,
                    arrayOf(
                        NotificationAction.create(AmplicodeTerraformBundle.message("terraform.missing.exe.configure")) { _, _ ->
                            ShowSettingsUtil.getInstance().showSettingsDialog(project, YandexSettingsConfigurable::class.java)
                        }
                    ),
                    true
                )
                return@launch
            }

            // Settings may be null, so connectionFromSettings may be null too.
            val settings = TerraformRunSettingsService.getInstance(project)
                .getStoredApplySettings(resourceNode.tfConfiguration, silent = true)
            // The Yandex provider token property references the stored connection by id
            val connectionFromSettings = settings?.providerSettings
                ?.firstOrNull { it.name == "yandex" }
                ?.properties
                ?.firstOrNull { it.name == "token" }
                ?.props?.get("YC_CONNECTION_ID")

            // The default context name is the cluster name, a dash, then the id. For example,
            // "prod" and "abc" give "prod-abc".
            val viewModel = YCKubernetesKubeconfigViewModel("$clusterName-$clusterId", connectionFromSettings)
            // The dialog must be shown on the EDT. If it is cancelled, the flow ends before any
            // profile or kubeconfig change.
            if (!withContext(Dispatchers.EDT) { YCKubernetesKubeconfigDialog(project, viewModel).showAndGet() }) {
                return@launch
            }

            val connection = viewModel.connectionProp.get() ?: return@launch

            // The returned profile name is passed to --profile, so the CLI runs with the chosen
            // connection's credentials.
            val profileName = YCConnectionsManagementService.getInstance().storeConnectionToCliProfile(project, connection)
            val contextName = viewModel.nameProp.get()
            withProgressText("Updating Kubeconfig") {
                withContext(Dispatchers.IO) {
                    YandexCliExecutorService.getInstance(project).executeBlocking {
                        // --external asks for the cluster's external endpoint. --force overwrites
                        // an existing entry with the same context name.
                        withParameters("managed-kubernetes", "cluster", "get-credentials", "--id", clusterId, "--external", "--force", "--context-name", contextName, "--profile", profileName)
                    }
                }
            }
            // This runs only after the CLI call returns. It registers the new context and makes it
            // the selected one.
            KubernetesContextsManager.getInstance(project).addContext(contextName, select = true)
        }
    }
}
