package com.telsaria.ampintellij.docker.util

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import java.nio.file.Path

@Service(Service.Level.PROJECT)
class DockerServerRuntimesService(val project: Project) {

    companion object {
        /**
         * UNHEALTHY counts as running because its containers are still up and can be reached.
         */
        private val RUNNING_SERVICE_STATUSES =
            setOf(ComposeServiceStatus.UP, ComposeServiceStatus.HEALTHY, ComposeServiceStatus.UNHEALTHY)
        private const val HTTP = "http"
        private const val HTTPS = "https"

        private val KNOWN_BROWSER_PORTS: Map<Int, String> = mapOf(
            80 to HTTP,
            8080 to HTTP,
            443 to HTTPS,
            8443 to HTTPS,
        )

        fun getInstance(project: Project): DockerServerRuntimesService = project.service()

        fun isRunningService(serviceRuntime: ComposeServiceRuntime): Boolean {
            val status = serviceRuntime.serviceStatus
            return status in RUNNING_SERVICE_STATUSES
        }
    }

    fun getComposeFileRuntimes(psiFile: PsiFile): List<ComposeApplicationRuntime> =
        getComposeFileRuntimes(psiFile.virtualFile.toNioPath())

    /**
     * Runtimes from every connected Docker server are gathered, so one compose file may match
     * several applications.
     */
    private fun getComposeFileRuntimes(composeFilePath: Path): List<ComposeApplicationRuntime> =
        DockerServerRuntimesManager.getConnectedManagers(project)
            .flatMap { it.composeApplicationRuntimes }
            .filter { composeFilePath in it.composeFilePaths }

    fun getComposeServiceRuntimes(psiFile: PsiFile, serviceName: String): List<ComposeServiceRuntime> =
        getComposeFileRuntimes(psiFile)
            .flatMap { it.serviceRuntimes }
            .filter { it.serviceName == serviceName }

    fun getComposeServiceFirstRunningContainer(psiFile: PsiFile, serviceName: String): DockerApplicationRuntime? =
        getComposeServiceRunningContainers(psiFile, serviceName).firstOrNull()

    fun getComposeServiceRunningContainers(psiFile: PsiFile, serviceName: String): List<DockerApplicationRuntime> =
        getComposeServiceRuntimes(psiFile, serviceName)
            .filter { isRunningService(it) }
            .flatMap { it.containers }

    fun getComposeServiceBrowsePort(
        container: DockerApplicationRuntime,
        serviceName: String,
        serviceModel: ComposeServiceModel?,
    ): Pair<Int, String>? {
        // A container without additional data or without bindings cannot be browsed, so both cases
        // return null.
        val portBindings = container.agentContainer.containerAdditionalData?.portBindings?.toList()
        if (portBindings.isNullOrEmpty())
            return null

        // Binding order decides the winner: if both 8080 and 443 are bound, whichever binding
        // comes first is used, not a fixed preference between ports.
        var port = portBindings.firstOrNull { it.containerPort in KNOWN_BROWSER_PORTS.keys }
        // Protocol follows the matched well-known port, e.g. a container port of 8443 gives
        // "https"; with no match it stays "http" until the fallback below may replace it.
        var protocol = port?.let { KNOWN_BROWSER_PORTS[it.containerPort] } ?: HTTP
        // No well-known web port is bound: fall back to the port the image support marks for the browser
        if (port == null && serviceModel != null) {
            val portInfo = getServicePortInfo(serviceName, serviceModel)
            if (portInfo != null) {
                port = portBindings.firstOrNull { it.containerPort == portInfo.value }
                // The protocol is taken from the port info even when no binding matches its port,
                // but then the null port makes the result null anyway.
                protocol = portInfo.browserProtocol
            }
        }

        // The result holds the host-side port, not the container port, e.g. a binding of 8080
        // inside and 32768 outside yields 32768 with "http".
        return port?.let { it.hostPort to protocol }
    }

    private fun getServicePortInfo(
        serviceName: String,
        serviceModel: ComposeServiceModel,
    ): PortInfo? {
        val descriptor = ComposeServiceDescriptor(serviceName, serviceModel)
        val supportedImages = DockerImageSupport.resolveForService(descriptor)
        // Only the first port marked for the browser is used; null when no image support matches
        // the service.
        return supportedImages?.knownPorts(descriptor)?.firstOrNull { it.openInBrowser }
    }
}
