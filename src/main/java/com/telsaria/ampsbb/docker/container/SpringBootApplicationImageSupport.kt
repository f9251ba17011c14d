/*
 * Describes Spring Boot applications to the compose tooling: it decides whether a compose service
 * is one, and proposes environment variables, ports, a volume, a health check and a configuration
 * dialog for it. Most suggestions first resolve the service to an application module through
 * getApplicationModule, then read that module's Spring properties and dependencies. When no module
 * is found, because indexes are not ready, the compose file is missing or nothing matches, those
 * methods fall back to empty lists or null.
 */
package com.telsaria.ampsbb.docker.container

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.completion.CompletionAliasGroup
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.docker.DockerEnvironmentUtil
import com.telsaria.ampsbb.docker.util.rootModuleName
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointType
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorService
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.guessModuleDir

class SpringBootApplicationImageSupport : DockerImageSupport<SpringBootApplicationImageSupport> {

    override val key: String = KEY

    override val info: DockerImageSupport.Info = DockerImageSupport.Info(
        name = "Spring Boot",
        icon = SpringIcons.Configurations.springBootModuleIcon,
        category = ServiceCategories.APPLICATION,
        aliasGroups = listOf(CompletionAliasGroup.APP),
    )

    override fun matchesComposeService(serviceDescriptor: ComposeServiceDescriptor): Boolean {
        // Matches by label or by a corresponding application module
        return matchingLabel(serviceDescriptor) != null || getApplicationModule(serviceDescriptor) != null
    }

    private fun getApplicationModule(serviceDescriptor: ComposeServiceDescriptor): Module? {
        val service = serviceDescriptor.composeService
        val composeFile = serviceDescriptor.composeFile ?: return null
        val project = composeFile.project

        // Module lookup needs indexes, so during indexing the service is treated as unmatched.
        if (DumbService.isDumb(project)) return null

        return when (val buildContext = service.build?.context) {
            null -> {
                val image = service.image ?: return null
                // Strips the tag and the path, e.g. "team/orders-service:1.0" becomes
                // "orders-service".
                val name = image.substringBeforeLast(':').substringAfterLast('/')

                // This is a substring match: a module named "orders" matches "orders-service", and
                // with several candidates the first in applicationModules wins.
                ModuleProvider.getInstance(project).applicationModules.firstOrNull { name.contains(it.rootModuleName()) }
            }
            else -> {
                val parent = composeFile.virtualFile.parent ?: return null

                // The build context is resolved relative to the compose file's directory and must
                // equal the root module's directory.
                val contextDir = parent.findFileByRelativePath(buildContext) ?: return null

                ModuleProvider.getInstance(project).applicationModules.find {
                    HModule.of(it).rootModule.guessModuleDir() == contextDir
                }
            }
        }
    }

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> =
        getApplicationModule(serviceDescriptor)?.let { DockerEnvironmentUtil.getEnvironmentNames(it) } ?: emptyList()

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        val sourcesModule = getApplicationModule(serviceDescriptor) ?: return emptyList()

        // Falls back to 8080 when server.port is not set.
        val port = SpringPropertiesConfiguration.findFirstIntProperty(sourcesModule, "server.port") ?: 8080
        return listOf(PortInfo(port, "Web", openInBrowser = true))
    }

    /**
     * Offered for every service, even when no module matches.
     */
    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        return listOf(
            VolumeInfo("/tmp", "Temp Directory")
        )
    }

    override fun defaultHealthCheck(serviceDescriptor: ComposeServiceDescriptor): ServiceHealthCheckModel.Mutable? {
        val sourcesModule = getApplicationModule(serviceDescriptor) ?: return null
        val project = serviceDescriptor.composeFile?.project ?: return null

        val actuatorService = ActuatorService.getInstance(project)
        val defaultPropertySource = PropertiesManager.getInstance(project).getDefaultPropertySource(sourcesModule)

        val hasActuator = sourcesModule.hasDependency(CandidateDependencies.Spring.actuator)
        // Elvis binds tighter than &&, so without actuator this is false, while with actuator but
        // no property source the endpoint is assumed exposed.
        val actuatorHealthExposed = hasActuator && defaultPropertySource?.let {
            actuatorService.isEndpointExposed("health", ActuatorEndpointType.web, it)
        } ?: true
        // For example, base path "manage" gives "/manage/health" and no base path gives
        // "/actuator/health"; when health is not exposed, the root URL is probed.
        val healthEndpoint = if (actuatorHealthExposed) {
            "/" + (defaultPropertySource?.let { actuatorService.getBasePath(it) } ?: "actuator") + "/health"
        } else {
            ""
        }

        val port = SpringPropertiesConfiguration.findFirstIntProperty(sourcesModule, "server.port") ?: 8080

        val endpoint = "http://localhost:$port$healthEndpoint"

        // wget --spider requests the URL without saving it; a failing request exits 1, which marks
        // the check as failed.
        return ServiceHealthCheckModel.Mutable(
            test = "wget --no-verbose --tries=1 --spider $endpoint || exit 1",
            interval = "30s",
            timeout = "5s",
            startPeriod = "30s",
            retries = 5,
        )
    }

    override fun createConfigurationDialog(composeFile: ComposeFile): SpringBootDockerConfigurationDialog =
        SpringBootDockerConfigurationDialog(this, composeFile)

    companion object {
        // Used as this support's key.
        const val KEY = "springboot"
    }
}
