/*
 * Describes how Zookeeper images are handled in Compose files. It matches the zookeeper image and
 * supplies the environment names, port 2181, /data volume and default health check offered for it,
 * plus the dialog used to configure a new service. Every answer is fixed and ignores the service
 * descriptor passed in.
 */
package com.telsaria.ampintellij.docker.container.impl.infrastructure

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.docker.util.DockerIcons

class ZookeeperDockerImageSupport : DockerImageSupport<ZookeeperDockerImageSupport> {

    companion object {
        const val KEY = "zookeeper"
    }

    override val key: String
        get() = KEY

    /**
     * Aliases let "zk" or "zoo" find this entry as well as the full name.
     */
    override val info = DockerImageSupport.Info(
        "Zookeeper",
        icon = DockerIcons.Services.zookeeper,
        category = ServiceCategories.INFRASTRUCTURE,
        aliases = listOf("zookeeper", "zk", "zoo")
    )

    override val imageNames: List<String> get() = listOf("zookeeper")

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> =
        ZookeeperImage.Env.ALL_ENVS

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> =
        listOf(PortInfo(2181, "Zookeeper"))

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> =
        listOf(VolumeInfo("/data", "Data"))

    /**
     * Probes the client port with nc inside the container; if the connect fails, the shell runs
     * exit -1, which is a non-zero status and so a failed check.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable {
        return ServiceHealthCheckModel.Mutable(
            "nc -z 127.0.0.1 2181 || exit -1"
        )
    }

    /**
     * Passes itself so the dialog is tied to this support object.
     */
    override fun createConfigurationDialog(composeFile: ComposeFile) = ZookeeperDockerConfigurationDialog(this, composeFile)
}
