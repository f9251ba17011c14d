/*
 * Describes MariaDB to the Docker Compose tooling: display info with its icon, category and
 * completion aliases, the default port and volumes, a default health check chosen by image tag, a
 * configuration dialog, and a data source model built from the service's MARIADB_* environment
 * variables. The same key string serves as the support key, the alias and the image name, so all
 * three must change together.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSourceType
import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.completion.CompletionAliasGroup
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.docker.util.DockerImageUtil
import com.intellij.icons.AllIcons

class MariaDbDockerImageSupport : DataSourceAwareDockerImageSupport<MariaDbDockerImageSupport> {
    companion object {
        const val KEY = "mariadb"
    }

    override val key = KEY
    override val info = DockerImageSupport.Info(
        "MariaDB",
        AllIcons.Providers.Mariadb,
        ServiceCategories.DATA_STORAGE,
        listOf(KEY),
        listOf(CompletionAliasGroup.DB)
    )

    override val dataSourceTypes: List<DataSourceType> = listOf(DataSourceType.MARIA)

    override val imageNames: List<String> get() = listOf(KEY)

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> = MariaDbImage.Env.ALL_ENVS

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> =
        listOf(PortInfo(3306, "MariaDB"))

    /**
     * The data directory can be any volume, while the init-scripts directory is marked read-only
     * and bind-only.
     */
    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> =
        listOf(
            VolumeInfo("/var/lib/mysql","Data"),
            VolumeInfo("/docker-entrypoint-initdb.d", "Init scripts", readOnly = true, allowBindOnly = true)
        )

    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable? { 
        // Without an image there is no tag to judge by, so no default health check is offered.
        val image = model.image ?: return null
        // The tag after ':' decides the check command; an untagged image counts as "latest"
        val (_, _, tag) = DockerImageUtil.parseImageParts(image)
        // The doubled dollar makes Compose pass a literal "$", so the container's shell expands
        // the root password at check time.
        var cmd = "mysqladmin ping -u root -p\$\$MARIADB_ROOT_PASSWORD";
        // For example, "mariadb:11.4" gets healthcheck.sh, while "mariadb:10.6" keeps the
        // mysqladmin ping.
        if (tag=="latest" || tag.startsWith("11"))
            cmd = "healthcheck.sh --su-mysql --connect"
        return ServiceHealthCheckModel.Mutable(cmd)
    }

    override fun createConfigurationDialog(composeFile: ComposeFile): MariaDbDockerConfigurationDialog =
        MariaDbDockerConfigurationDialog(this, composeFile)

    /**
     * The host is the service name and the port stays 3306, whatever port is published. If
     * MARIADB_USER=app is set, the user is "app" with MARIADB_PASSWORD. Otherwise the user is
     * "root" with MARIADB_ROOT_PASSWORD.
     */
    override fun getModel(serviceDescriptor: ComposeServiceDescriptor): DataSourceModel =
        DataSourceModel(
            type = DataSourceType.MARIA,
            host = serviceDescriptor.name,
            port= 3306.toString(),
            user = serviceDescriptor.composeService.envs["MARIADB_USER"] ?: "root",
            password = if (serviceDescriptor.composeService.envs["MARIADB_USER"] != null) serviceDescriptor.composeService.envs["MARIADB_PASSWORD"] else serviceDescriptor.composeService.envs["MARIADB_ROOT_PASSWORD"],
            dbName = serviceDescriptor.composeService.envs["MARIADB_DATABASE"]
        )
}
