/*
 * Describes the phpMyAdmin image to the compose tooling: a lookup key, display info with search
 * aliases, the image name taken from PhpMyAdminImage, one web port, a sessions volume, a curl
 * health check and the configuration dialog. Environment variable suggestions come from
 * PhpMyAdminImage.Env.ALL_ENVS, so a new variable has to be added there to be suggested.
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
import com.telsaria.ampintellij.docker.util.DockerIcons

class PhpMyAdminDockerImageSupport : DockerImageSupport<PhpMyAdminDockerImageSupport> {

    override val key: String = KEY

    override val info = DockerImageSupport.Info(
        "phpMyAdmin",
        DockerIcons.Services.phpMyAdmin,
        ServiceCategories.TOOLS,
        listOf("phpmyadmin", "pma")
    )

    override val imageNames: List<String> = listOf(PhpMyAdminImage.NAME)

    /**
     * Container port 80 is proposed for publishing on host port 8282 and is marked to be opened in
     * a browser.
     */
    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor) =
        listOf(PortInfo(80, "phpMyAdmin", openInBrowser = true, defaultPublishPort = 8282))

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor) = listOf(VolumeInfo("/sessions", "Data"))

    /**
     * curl --fail turns an HTTP error status into a nonzero exit, so a failing robots.txt request
     * marks the container unhealthy.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel) = ServiceHealthCheckModel.Mutable(
        test = "curl --fail -s http://localhost/robots.txt || exit -1"
    )

    override fun createConfigurationDialog(composeFile: ComposeFile) = PhpMyAdminDockerConfigurationDialog(this, composeFile)

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor) = PhpMyAdminImage.Env.ALL_ENVS

    companion object {
        const val KEY = "phpmyadmin"
    }
}
