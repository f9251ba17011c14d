/*
 * Describes how the plugin handles Grafana containers in a compose file. A service is matched by
 * the `grafana/grafana` image. It gets port 3000 (openable in a browser) and a data volume at
 * `/var/lib/grafana`. It also gets a curl health check and environment variable suggestions taken
 * from `GrafanaImage.Env.ALL_ENVS`. Editing opens a Grafana configuration dialog that is tied to
 * this support object and the target compose file.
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
import com.telsaria.ampintellij.docker.util.DockerIcons

class GrafanaDockerImageSupport : DockerImageSupport<GrafanaDockerImageSupport> {
    /**
     * Returns the companion constant, so the key can also be read without an instance.
     */
    override val key: String get() = KEY
    override val info = DockerImageSupport.Info(
            "Grafana",
            DockerIcons.Services.grafana,
            ServiceCategories.OBSERVABILITY,
            listOf("grafana")
    )

    override val imageNames = listOf("grafana/grafana")

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor) = listOf(
            PortInfo(3000, "Grafana", openInBrowser = true)
    )

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor) = listOf(
            VolumeInfo("/var/lib/grafana", "Data")
    )

    /**
     * `--fail` makes curl exit non-zero on an HTTP error status, and `|| exit 1` turns any failure
     * of the command into exit code 1.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel) = ServiceHealthCheckModel.Mutable(
            "curl --fail -s http://localhost:3000/api/health || exit 1"
    )

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor) = GrafanaImage.Env.ALL_ENVS

    /**
     * Passes `this` so the dialog works against the same support object that created it.
     */
    override fun createConfigurationDialog(composeFile: ComposeFile): GrafanaDockerConfigurationDialog {
        return GrafanaDockerConfigurationDialog(this, composeFile)
    }

    companion object {
        const val KEY = "grafana"
    }
}
