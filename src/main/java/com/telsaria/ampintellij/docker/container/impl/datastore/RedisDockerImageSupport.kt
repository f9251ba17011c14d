/*
 * Describes the Redis image to the compose tooling: its name, its icon, and completion aliases in
 * the database and cache groups. It also suggests environment variables, port 6379, a /data volume
 * and a redis-cli ping health check. Unlike the PostgreSQL support, it implements
 * DockerImageSupport directly, so it provides no data source model. Its dialog only decides
 * whether /data is persisted.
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
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.intellij.icons.AllIcons

class RedisDockerImageSupport : DockerImageSupport<RedisDockerImageSupport> {

    override val key: String = KEY

    /**
     * These aliases drive completion, while imageNames below lists only "redis" as the
     * recognized image.
     */
    override val info: DockerImageSupport.Info = DockerImageSupport.Info(
        name = "Redis",
        icon = AllIcons.Providers.Redis,
        category = ServiceCategories.DATA_STORAGE,
        aliases = listOf("redis"),
        aliasGroups = listOf(CompletionAliasGroup.DB, CompletionAliasGroup.CACHE))

    /**
     * Builds a new list on each read.
     */
    override val imageNames: List<String>
        get() = listOf("redis")


    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> {
        return RedisImage.Env.ALL_ENVS
    }

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor) = listOf(
        PortInfo(6379, "Redis")
    )

    /**
     * This /data path is also the target that the configuration dialog mounts when persistence is
     * turned on.
     */
    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor) = listOf(
        VolumeInfo("/data", "Data")
    )

    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable {
        // redis-cli runs inside the container, and with no host or port given it contacts the
        // server at its default local address and port.
        return ServiceHealthCheckModel.Mutable("redis-cli ping")
    }

    override fun createConfigurationDialog(composeFile: ComposeFile): RedisDockerConfigurationDialog {
        return RedisDockerConfigurationDialog(this, composeFile)
    }

    companion object {
        const val KEY = "redis"
    }
}
