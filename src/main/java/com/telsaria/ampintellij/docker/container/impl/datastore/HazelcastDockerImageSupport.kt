/*
 * Describes the Hazelcast image to the Docker Compose support. It gives the image's key, its
 * display info with aliases and a cache completion group, and the hazelcast/hazelcast image name.
 * It also supplies suggested environment variables, port 5701, a default health check and the
 * dialog that configures a new service.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.completion.CompletionAliasGroup
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.util.DockerIcons

class HazelcastDockerImageSupport : DockerImageSupport<HazelcastDockerImageSupport> {

    companion object {
        /**
         * The same constant is returned by the key property.
         */
        const val KEY = "hazelcast"
    }

    override val key: String = KEY

    override val info: DockerImageSupport.Info = DockerImageSupport.Info(
        "Hazelcast",
        DockerIcons.Services.hazelcast,
        ServiceCategories.DATA_STORAGE,
        listOf("hazelcast", "hz"),
        listOf(CompletionAliasGroup.CACHE)
    )

    override val imageNames: List<String> get() {
        return listOf("hazelcast/hazelcast")
    }

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> {
        // Returns the same list whatever the service descriptor holds.
        return HazelcastImage.Env.ALL_ENV
    }

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        return listOf(PortInfo(5701, "Hazelcast"))
    }

    /**
     * Polls the health path on port 5701. curl --fail turns an HTTP error into a non-zero exit,
     * and || exit 1 reports any failure as exit code 1.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable =
        ServiceHealthCheckModel.Mutable(
            "curl --fail -s http://localhost:5701/hazelcast/health || exit 1"
        )

    override fun createConfigurationDialog(composeFile: ComposeFile) =
        HazelcastDockerServiceConfigurationDialog(this, composeFile)

}
