/*
 * Describes Prometheus as an observability service for compose files. It gives the service's key,
 * display info, image name and tag repository, plus its default port, data volume and health
 * check. createConfigurationDialog hands this instance to PrometheusDockerConfigurationDialog,
 * whose persisted volume targets the same /prometheus path listed here.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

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

class PrometheusDockerImageSupport : DockerImageSupport<PrometheusDockerImageSupport> {

    companion object {
        /**
         * Constant identifier, also exposed through key.
         */
        const val KEY: String = "prometheus"
    }

    override val key: String = KEY

    override val info: DockerImageSupport.Info = DockerImageSupport.Info(
        "Prometheus",
        DockerIcons.Services.prometheus,
        ServiceCategories.OBSERVABILITY, listOf("prometheus")
    )

    /**
     * Looks up tags under prom/prometheus; the latest-image provider is told not to require strict
     * semantic-version tags.
     */
    private val imageRepository: RemoteImageRepository =
        remoteImageRepository(
            prefix = "prom/prometheus",
            latestImageProvider = ImageRepository.defaultLatestImageProvider(shouldCheckOnStrictSemVer = false)
        )


    /**
     * 9090 is the Prometheus web port, flagged so it can be opened in a browser.
     */
    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        return listOf(
            PortInfo(value = 9090, name = "Prometheus", openInBrowser = true),
        )
    }

    /**
     * Same /prometheus target the dialog mounts when data persistence is chosen.
     */
    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        return listOf(
            VolumeInfo("/prometheus", "Data")
        )
    }

    /**
     * wget spiders the healthy endpoint once on port 9090 without downloading a body, and its exit
     * status decides health, so the image must provide wget for the check to pass.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable =
        ServiceHealthCheckModel.Mutable(
            test = "wget --no-verbose --tries=1 --spider http://localhost:9090/-/healthy"
        )

    /**
     * Matches the prefix used by imageRepository.
     */
    override val imageNames: List<String> get() = listOf("prom/prometheus")

    override fun imageRepositories(): List<RemoteImageRepository> = listOf(imageRepository)

    /**
     * Each call builds a new dialog bound to this support and the given compose file.
     */
    override fun createConfigurationDialog(composeFile: ComposeFile): PrometheusDockerConfigurationDialog =
        PrometheusDockerConfigurationDialog(this, composeFile)
}
