/*
 * Project-level service that connects to a local Docker server and looks up compose runtimes
 * belonging to a compose file. tryConnectToLocalServer narrows the registered Docker servers to
 * local ones, connects to the first that succeeds and loads its runtimes. The lookup methods read
 * only from managers that are already connected, so they return empty lists until some connection
 * exists. Lookups narrow from a compose file path to application runtimes, then to service
 * runtimes by name, then to containers of running services. getComposeServiceBrowsePort then picks
 * a published host port and URL scheme for one container.
 */
package com.telsaria.ampintellij.docker.intellij.intellij

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.PortInfo
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiFile
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking

@Service(Service.Level.PROJECT)
class DockerLocalServerRuntimesService(val project: Project, val coroutineScope: CoroutineScope) {
	
	companion object {
		fun getInstance(project: Project): DockerLocalServerRuntimesService = project.service<DockerLocalServerRuntimesService>()
		
		/**
		 * Statuses in which a compose service counts as running
		 */
		private val RUNNING_SERVICE_STATUSES = setOf(ComposeServiceStatus.UP, ComposeServiceStatus.HEALTHY, ComposeServiceStatus.UNHEALTHY)
		
		/**
		 * UNHEALTHY counts as running here, so a failing health check does not hide a service's
		 * containers from the lookups below.
		 */
		fun isRunningService(serviceRuntime: ComposeServiceRuntime): Boolean {
			return serviceRuntime.serviceStatus in RUNNING_SERVICE_STATUSES
		}
		
		private const val HTTP = "http"
		private const val HTTPS = "https"
		
		/**
		 * Container-side ports treated as web ports, each mapped to the URL scheme used to open
		 * it.
		 */
		private val KNOWN_BROWSER_PORTS = mapOf(
			80 to HTTP,
			8080 to HTTP,
			443 to HTTPS,
			8443 to HTTPS
		)
		
		/**
		 * Configurator ids that isLocalConnection treats as local, in addition to unix-socket and
		 * named-pipe API URLs.
		 */
		private val LOCAL_CONNECTION_CONFIGURATORS = listOf("minikube", "DockerDefaultConnectionConfigurator", "DockerColimaConnectionConfigurator")
	}
	
	fun tryConnectToLocalServer() {
		// Blocks the calling thread until both the connection attempt and the runtime loading
		// finish.
		runBlocking {
			//Get all local servers
			val servers = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance() as ServerType<DockerCloudConfiguration>)
				.filter { isLocalConnection(it.configuration) }

			
			//Get first working connection
			
			val serverConnection = servers.firstNotNullOfOrNull { server ->
				kotlin.runCatching {
					withBackgroundProgress(project, "Connecting to Docker server") {
						DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).await()
					}
				}.getOrNull()
			} ?: return@runBlocking
			
			// The returned runtimes are discarded; this step only runs the load under a progress
			// indicator.
			withBackgroundProgress(project, "Loading data from Docker server") {
				serverConnection.runtimesManager.getRuntimes()
			}
		}
	}
	
	private fun isLocalConnection(config: DockerCloudConfiguration): Boolean {
		return config.customConfiguratorId in LOCAL_CONNECTION_CONFIGURATORS ||
				config.apiUrl.startsWith("unix") ||
				config.apiUrl.startsWith("npipe")
	}
	
	fun getComposeFileRuntimes(psiFile: PsiFile): List<ComposeApplicationRuntime> {
		val path = psiFile.virtualFile.toNioPath()
		return getComposeFileRuntimes(path)
	}
	
	private fun getComposeFileRuntimes(composeFilePath: Path): List<ComposeApplicationRuntime> {
		// Matching uses Path equality against each runtime's composeFiles, so a runtime appears
		// only if it stores the same path form.
		return DockerServerRuntimesManager.getConnectedManagers(project)
			.flatMap { runtimeManager ->
				runtimeManager.composeApplicationRuntimes
			}.filter { runtime ->
				runtime.composeFiles.contains(composeFilePath)
			}
	}
	
	fun getComposeServiceRuntimes(psiFile: PsiFile, serviceName: String): List<ComposeServiceRuntime> {
		return getComposeFileRuntimes(psiFile).flatMap { it.serviceRuntimes }.filter { it.serviceName == serviceName }
	}
	
	fun getComposeServiceFirstRunningContainer(psiFile: PsiFile, serviceName: String): DockerApplicationRuntime? {
		return getComposeServiceRunningContainers(psiFile, serviceName).firstOrNull()
	}
	
	/**
	 * Flattens the containers of every running service runtime with this name across all matching
	 * compose applications.
	 */
	fun getComposeServiceRunningContainers(psiFile: PsiFile, serviceName: String): List<DockerApplicationRuntime> {
		return getComposeServiceRuntimes(psiFile, serviceName).filter { isRunningService(it) }.flatMap { it.containers }
	}
	
	/**
	 * A published binding on a known web port wins; for example, private 8443 published on 32768
	 * gives (32768, "https"). Otherwise the image's browser port from the compose model is tried.
	 * Returns null when container data, bindings or a published match are missing.
	 */
	fun getComposeServiceBrowsePort(container: DockerApplicationRuntime, serviceName: String, serviceModel: ComposeServiceModel?): Pair<Int, String>? {
		val agentContainer = container.agentContainer ?: return null
		val dockerContainer = agentContainer.container ?: return null
		
		val portBindings = dockerContainer.ports
			?.takeUnless { it.isEmpty() }
			?: return null
		
		var port = portBindings.firstOrNull { it.privatePort in KNOWN_BROWSER_PORTS && it.publicPort != null }
		var protocol = port?.privatePort?.let { KNOWN_BROWSER_PORTS.get(it) } ?: HTTP
		
		if (port == null && serviceModel != null) {
			getServicePortInfo(serviceName, serviceModel)?.let { portInfo ->
				port = portBindings.find { it.privatePort == portInfo.value && it.publicPort != null }
				// The protocol is replaced even when no binding matched, but a null port still
				// makes the result null.
				protocol = portInfo.browserProtocol
			}
		}
		
		return port?.publicPort?.let { it to protocol }
	}
	
	/**
	 * Returns the first known port of the service's image marked openInBrowser, or null when the
	 * image has no support or no such port.
	 */
	private fun getServicePortInfo(serviceName: String, serviceModel: ComposeServiceModel): PortInfo? {
		val serviceDescriptor = ComposeServiceDescriptor(serviceName, serviceModel)
		val imageSupport = serviceDescriptor.imageSupport ?: return null
		val ports = imageSupport.knownPorts(serviceDescriptor) ?: return null
		return ports.find { it.openInBrowser == true }
	}
}
