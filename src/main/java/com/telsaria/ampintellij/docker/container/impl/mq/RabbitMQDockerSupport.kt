/*
 * Describes RabbitMQ as a supported Docker image for compose services. It supplies the display
 * info, the ports, the data volume, a default health check, suggested environment variables and a
 * configuration dialog. Only the port list depends on the service itself, through its image tag.
 * Matching and repository lookup keep the DockerImageSupport behaviour.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.completion.CompletionAliasGroup
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.util.DockerIcons

class RabbitMQDockerSupport : DockerImageSupport<RabbitMQDockerSupport> {

    override val key = KEY
    override val info = DockerImageSupport.Info(
        name = "RabbitMQ",
        icon = DockerIcons.Services.rabbitMQ,
        category = ServiceCategories.MESSAGE_BROKER,
        aliases = listOf("rabbitmq", "rabbit"),
        aliasGroups = listOf(CompletionAliasGroup.MQ)
    )

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        // The AMQP port is always listed. The management port is wrapped in takeIf, and
        // filterNotNull drops it when the check fails.
        return listOf(
            PortInfo(5672, "RabbitMQ"),
            // the management UI port is only offered for image tags containing "management"
            PortInfo(RabbitMQImage.MANAGEMENT_PORT, "Management UI", openInBrowser = true).takeIf {
                // For "rabbitmq:3-management" the text after the last colon is "3-management", so
                // the port is kept. For plain "rabbitmq" with no colon, the whole string is tested
                // and the port is dropped. A null image gives null, which is not equal to true, so
                // the port is dropped.
                serviceDescriptor.composeService.image?.substringAfterLast(":")?.contains("management") == true
            }
        ).filterNotNull()
    }

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        return listOf(
            VolumeInfo("/var/lib/rabbitmq", "Data"),
        )
    }

    /**
     * The health check is the same for every service, whatever the model holds.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel) = ServiceHealthCheckModel.Mutable(
        test = "rabbitmq-diagnostics -q status"
    )

    override val imageNames = listOf("rabbitmq")

    /**
     * The same list is returned for every service descriptor.
     */
    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> {
        return RabbitMQImage.Env.ALL_ENVS
    }

    override fun createConfigurationDialog(
        composeFile: ComposeFile
    ): RabbitMQDockerServiceConfigurationDialog {
        return RabbitMQDockerServiceConfigurationDialog(this, composeFile)
    }

    /**
     * These four overrides only call super, so their behaviour is inherited unchanged.
     */
    override fun matchesComposeService(serviceDescriptor: ComposeServiceDescriptor): Boolean {
        return super.matchesComposeService(serviceDescriptor)
    }

    override fun matchingExtends(serviceDescriptor: ComposeServiceDescriptor): Boolean {
        return super.matchingExtends(serviceDescriptor)
    }

    override fun matchesImageName(imageTag: String): Boolean {
        return super.matchesImageName(imageTag)
    }

    override fun imageRepositories(): List<RemoteImageRepository> {
        return super.imageRepositories()
    }

    companion object {
        const val KEY = "rabbitmq"
    }
}
