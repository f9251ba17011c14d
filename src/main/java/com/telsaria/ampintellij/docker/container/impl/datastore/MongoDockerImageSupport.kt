/*
 * Describes MongoDB containers to the Docker Compose tooling, matched by the "mongo" image name.
 * It supplies suggested environment variables, the default port, volumes, a health check, a
 * configuration dialog and a data source model. The health check and getModel both read the
 * MONGO_INITDB_ROOT_USERNAME and MONGO_INITDB_ROOT_PASSWORD variables from the service.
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
import com.intellij.icons.AllIcons

class MongoDockerImageSupport :
    DataSourceAwareDockerImageSupport<MongoDockerImageSupport> {
    override val key: String
        get() = KEY

    override val info: DockerImageSupport.Info = DockerImageSupport.Info(
        "MongoDB",
        AllIcons.Providers.MongoDB,
        ServiceCategories.DATA_STORAGE,
        listOf("mongo", "mongodb"),
        listOf(CompletionAliasGroup.DB)
    )

    /**
     * Holds the same type that getModel puts into every model it builds.
     */
    override val dataSourceTypes: List<DataSourceType> = listOf(
        DataSourceType.MONGO
    )

    override val imageNames: List<String>
        get() = listOf("mongo")

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> =
        MongoImage.Env.ALL_ENVS

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> = listOf(
        PortInfo(27017, "MongoDB")
    )

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> = listOf(
        VolumeInfo("/data/db", "Data"),
        VolumeInfo("/docker-entrypoint-initdb.d", "Init scripts", readOnly = true, allowBindOnly = true),
    )

    /**
     * In Compose, $$ escapes a dollar sign, so the credentials are expanded by the shell inside
     * the container when the check runs. The final grep exits nonzero unless the output contains
     * 1, which makes the check fail.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable =
        ServiceHealthCheckModel.Mutable(
            "echo 'db.runCommand({serverStatus:1}).ok' | mongosh admin -u \$\$MONGO_INITDB_ROOT_USERNAME -p \$\$MONGO_INITDB_ROOT_PASSWORD --quiet | grep 1"
        )

    override fun createConfigurationDialog(composeFile: ComposeFile): MongoDockerConfigurationDialog {
        return MongoDockerConfigurationDialog(this, composeFile)
    }

    /**
     * The port is always the container port 27017 from knownPorts, not a host mapping.
     */
    override fun getModel(serviceDescriptor: ComposeServiceDescriptor): DataSourceModel = DataSourceModel(
        DataSourceType.MONGO,
        serviceDescriptor.name,
        "27017",
        serviceDescriptor.composeService.envs["MONGO_INITDB_ROOT_USERNAME"],
        serviceDescriptor.composeService.envs["MONGO_INITDB_ROOT_PASSWORD"],
        serviceDescriptor.composeService.envs["MONGO_INITDB_DATABASE"]
    )

    companion object {
        // Returned by the key property.
        const val KEY = "mongo"
    }
}
