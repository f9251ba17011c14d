/*
 * Finds the Docker Compose runtimes on every connected Docker server that belong to a given
 * compose file, and picks a host port to open in a browser for a service. Calls chain from the
 * file path to matching application runtimes, then to the service runtimes with the requested
 * name, then to the containers of those services that are running. The browse-port lookup first
 * tries well-known web ports on the container, then falls back to the image's own known ports
 * taken from the service model.
 */
package com.telsaria.ampintellij.docker.util

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.intellij.docker.DockerRuntimesManager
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
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class DockerServerRuntimesService(
    val project: Project,
    val coroutineScope: CoroutineScope,
) {

    fun getComposeFileRuntimes(psiFile: PsiFile): List<ComposeApplicationRuntime> {
        return getComposeFileRuntimes(psiFile.virtualFile.toNioPath())
    }

    /**
     * Matches on exact path equality, and gathers runtimes from all connected managers, so one
     * file can yield several runtimes.
     */
    private fun getComposeFileRuntimes(composeFilePath: Path): List<ComposeApplicationRuntime> {
        return DockerServerRuntimesManager.getConnectedManagers(project)
            .flatMap(DockerRuntimesManager::getComposeApplicationRuntimes)
            .filter { it.composeFilePaths.contains(composeFilePath) }
    }

    fun getComposeServiceRuntimes(psiFile: PsiFile, serviceName: String): List<ComposeServiceRuntime> {
        return getComposeFileRuntimes(psiFile)
            .flatMap(ComposeApplicationRuntime::getServiceRuntimes)
            .filter { it.serviceName == serviceName }
    }

    /**
     * Null when no service runtime of that name is running or it has no containers.
     */
    fun getComposeServiceFirstRunningContainer(psiFile: PsiFile, serviceName: String): DockerApplicationRuntime? {
        return getComposeServiceRunningContainers(psiFile, serviceName).firstOrNull()
    }

    /**
     * Only services whose status is UP, HEALTHY or UNHEALTHY count as running; their containers
     * are flattened in order.
     */
    fun getComposeServiceRunningContainers(psiFile: PsiFile, serviceName: String): List<DockerApplicationRuntime> {
        return getComposeServiceRuntimes(psiFile, serviceName)
            .filter(::isRunningService)
            .flatMap(ComposeServiceRuntime::getContainers)
    }

    /**
     * Returns the host port and protocol. For example, a container port 8080 published on 32768
     * gives (32768, "http"). With no well-known port and a resolved image port 5000 published on
     * 49153, it gives (49153, that port's protocol).
     */
    fun getComposeServiceBrowsePort(
        container: DockerApplicationRuntime,
        serviceName: String,
        serviceModel: ComposeServiceModel?,
    ): Pair<Int, String>? {
        val containerPorts = container.agentContainer.container.ports ?: return null
        if (containerPorts.isEmpty()) return null

        var containerPort = containerPorts.firstOrNull { it.privatePort in KNOWN_BROWSER_PORTS }
        // Starts as http when no well-known port matched; the fallback below may replace it.
        var browserProtocol = containerPort?.privatePort?.let(KNOWN_BROWSER_PORTS::get) ?: HTTP
        // The fallback runs only when no well-known port is exposed and a service model was given.
        if (containerPort == null && serviceModel != null) {
            getServicePortInfo(serviceName, serviceModel)?.let { serviceKnownPort ->
                containerPort = containerPorts.firstOrNull { it.privatePort == serviceKnownPort.value}
                browserProtocol = serviceKnownPort.browserProtocol
            }
        }
        // Null if the chosen port is not published to the host.
        containerPort?.publicPort?.let {
            return@getComposeServiceBrowsePort Pair(it, browserProtocol)
        }
        return null
    }

    /**
     * Takes the first known port flagged for browser opening; null if no image support resolves
     * for the service.
     */
    private fun getServicePortInfo(serviceName: String, serviceModel: ComposeServiceModel): PortInfo? {
        val serviceDescriptor = ComposeServiceDescriptor(serviceName, serviceModel)
        return DockerImageSupport.resolveForService(serviceDescriptor)
            ?.knownPorts(serviceDescriptor)
            ?.firstOrNull { it.openInBrowser }
    }

    companion object {
        private val RUNNING_SERVICE_STATUSES = setOf(
            ComposeServiceStatus.UP,
            ComposeServiceStatus.HEALTHY,
            ComposeServiceStatus.UNHEALTHY
        )
        private const val HTTP = "http"
        private const val HTTPS = "https"
        /**
         * The container's port order decides which port wins, not the order of this map.
         */
        private val KNOWN_BROWSER_PORTS = mapOf(
            80 to HTTP,
            8080 to HTTP,
            443 to HTTPS,
            8443 to HTTPS
        )
        fun getInstance(project: Project): DockerServerRuntimesService = project.service()

        fun isRunningService(serviceRuntime: ComposeServiceRuntime) =
            serviceRuntime.getServiceStatus() in RUNNING_SERVICE_STATUSES

    }
}
