/*
 * Describes the Kafka-UI container image to the Docker tooling. It covers the image's identity and
 * aliases, the repository its tags are read from, the port it serves, a default health check, the
 * environment variables to suggest and its configuration dialog. The key, info and repository are
 * built once per instance. imageNames builds a fresh list on each read.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.docker.images.ImageRepository
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.telsaria.ampintellij.docker.util.DockerIcons

class KafkaUIDockerImageSupport : DockerImageSupport<KafkaUIDockerImageSupport> {
    companion object {
        /**
         * Stored as key below, and repeated as the second alias in info.
         */
        const val KEY = "kafkaui"
    }

    override val key: String = KEY
    override val info = DockerImageSupport.Info(
            name = "Kafka-UI",
            icon = DockerIcons.Services.kafkaUi,
            category = ServiceCategories.TOOLS,
            aliases = listOf(
                    "kafka-ui",
                    "kafkaui"
            )
    )

    // Matches version tags like "1.2" or "1.2.3"
    private val imageSortingRegex = Regex("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?!\\S)")

    /**
     * Tags under this prefix are compared, and the latest is chosen, by helpers built from the
     * regex above. Because (?!\S) requires whitespace or end of text after the version, "1.2.3"
     * matches with groups 1, 2 and 3, while "1.2.3-beta" matches at no position.
     */
    private val imageRepository: RemoteImageRepository = remoteImageRepository(
            prefix = "provectuslabs/kafka-ui",
            comparator = ImageRepository.defaultComparator(imageSortingRegex),
            latestImageProvider = ImageRepository.defaultLatestImageProvider(imageSortingRegex, false)
    )

    /**
     * This is a getter, so each read returns a new list; the name repeats the repository prefix
     * and must change along with it.
     */
    override val imageNames get() = listOf(
            "provectuslabs/kafka-ui"
    )

    override fun imageRepositories(): List<RemoteImageRepository> = listOf(imageRepository)


    /**
     * The descriptor is not consulted, so every service gets the same entry: container port 8080,
     * with 8989 offered as the default publish port.
     */
    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        return listOf(
                PortInfo(
                        value = 8080,
                        name = "Kafka UI",
                        openInBrowser = true,
                        defaultPublishPort = 8989
                )
        )
    }

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> = emptyList()

    /**
     * Probes the container's own port 8080, not the published 8989, with a single wget spider
     * request. Any failure makes the command exit nonzero, and the 60s start period gives the
     * application time to boot before failures count.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable {
        return ServiceHealthCheckModel.Mutable(
                test = "wget --no-verbose --tries=1 --spider http://localhost:8080/actuator/health || exit -1",
                startPeriod = "60s"
        )
    }

    /**
     * Suggestions come from KafkaUIAdminImage rather than from a list in this class.
     */
    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor) = KafkaUIAdminImage.Env.ALL_ENVS

    /**
     * Hands this support and the target compose file to the dialog.
     */
    override fun createConfigurationDialog(composeFile: ComposeFile) = KafkaUIDockerConfigurationDialog(this, composeFile)
}
