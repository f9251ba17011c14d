/*
 * Adds Docker Compose support for the SQL Server image. It recognises image tags from the
 * mcr.microsoft.com/mssql/server repository and supplies completion data: environment variables,
 * port 1433, data and init-script volumes, and a sqlcmd health check. It also builds a data source
 * model from a compose service. createInitDbService produces a companion service that creates a
 * database. getInitDbService later finds that service again through its network mode, and
 * parseInitDbServiceAndGetDbName reads the database name back out of its command. Both lookups
 * read the compose file inside read actions.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSourceType
import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.completion.CompletionAliasGroup
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.docker.images.ImageRepository
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runReadAction
import com.jetbrains.rd.util.firstOrNull
import java.util.regex.Pattern

class MicrosoftSqlServerDockerImageSupport : DataSourceAwareDockerImageSupport<MicrosoftSqlServerDockerImageSupport> {
    override val key: String = KEY

    override val info: DockerImageSupport.Info = DockerImageSupport.Info(
        "Microsoft SQL Server",
        AllIcons.Providers.Microsoft,
        ServiceCategories.DATA_STORAGE,
        listOf("mssql", "sqlserver"),
        listOf(CompletionAliasGroup.DB)
    )

    private val myDataSourceTypes = listOf(DataSourceType.MSSQL, DataSourceType.MSSQL_JTDS)

    private val imageRepository = remoteImageRepository(
        "mcr.microsoft.com/mssql/server",
        latestImageProvider = ImageRepository.defaultLatestImageProvider(shouldCheckOnStrictSemVer = false)
    )

    /**
     * The prefix match ignores case and whatever follows the repository path, so
     * "MCR.microsoft.com/mssql/server:2019-latest" matches too.
     */
    override fun matchesImageName(imageTag: String): Boolean {
        return imageTag.startsWith("mcr.microsoft.com/mssql/server", ignoreCase = true)
    }

    override fun imageRepositories(): List<RemoteImageRepository> {
        return listOf(imageRepository)
    }

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> {
        return MicrosoftSqlServerImage.Env.ALL_ENVS
    }

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        return listOf(PortInfo(1433, "SQL Server"))

    }

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        return listOf(
            VolumeInfo("/var/opt/mssql", "Data"),
            VolumeInfo("/docker-entrypoint-initdb.d", "Init scripts", readOnly = true, allowBindOnly = true)
        )
    }

    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable {
        // The doubled dollar keeps Compose from interpolating the variable, so the shell inside
        // the container expands SA_PASSWORD when the check runs.
        return ServiceHealthCheckModel.Mutable(
            "/opt/mssql-tools/bin/sqlcmd -S localhost -U sa -P \$\$SA_PASSWORD -Q \"SELECT 1\" || exit 1"
        )
    }

    override fun createConfigurationDialog(composeFile: ComposeFile): MicrosoftSqlServerDockerConfigurationDialog {
        return MicrosoftSqlServerDockerConfigurationDialog(this, composeFile)
    }

    override val dataSourceTypes: List<DataSourceType> get() {
        return myDataSourceTypes
    }

    /**
     * Port "1433" and user "sa" are fixed here. The password is null when SA_PASSWORD is not set
     * on the service, and the database name is null when no init service is found.
     */
    override fun getModel(serviceDescriptor: ComposeServiceDescriptor): DataSourceModel {
        val composeService = serviceDescriptor.composeService
        return DataSourceModel(
            DataSourceType.MSSQL,
            serviceDescriptor.name,
            "1433",
            "sa",
            composeService.envs["SA_PASSWORD"],
            parseInitDbServiceAndGetDbName(serviceDescriptor)
        )
    }

    companion object {
        const val KEY = "mssql"
    }

    fun createInitDbService(
        image: String,
        serviceName: String,
        dbName: String,
        password: String
    ): ComposeServiceModel.Mutable {
        // The network mode "service:<serviceName>" puts this container in the database's network
        // namespace, so sqlcmd reaches the server through its default local host. The command
        // retries CREATE DATABASE once a second until the server accepts it. dbName is inserted
        // unquoted, and the quotes around the statement are stored backslash-escaped.
        return ComposeServiceModel.Mutable(
            image,
            dependsOns = listOf(serviceName).map { ServiceDependsOnModel.Mutable(it) }.toMutableList(),
            envs = sequence { yield("SA_PASSWORD" to password) }.toMap().toMutableMap(),
            networkMode = "service:$serviceName",
            command = mutableListOf(
                "bash",
                "-c",
                "until /opt/mssql-tools/bin/sqlcmd -U sa -P \$\$SA_PASSWORD " +
                        "-Q \\\"CREATE DATABASE $dbName\\\"; do echo retry && sleep 1; done"
            )
        )
    }

    fun parseInitDbServiceAndGetDbName(serviceDescriptor: ComposeServiceDescriptor): String? {
        return runReadAction {
            val initDbService = getInitDbService(serviceDescriptor)
            // Only the first command element containing "CREATE DATABASE" is used, which is the
            // bash -c script built above. A missing service or command yields null.
            initDbService?.second?.command
                ?.firstOrNull { it.contains("CREATE DATABASE") }
                ?.let { getDbNameFromCommand(it) }
        }
    }

    // The init service runs in the network namespace of the database service ("service:<name>")
    fun getInitDbService(serviceDescriptor: ComposeServiceDescriptor): Pair<String, ComposeServiceModel>? {
        return runReadAction {
            val composeFile = serviceDescriptor.composeFile
            composeFile?.allServices
                ?.filterValues {
                    // Only the text after the first colon is compared. For example, "service:db"
                    // gives "db", and a network mode without a colon gives null, which never
                    // equals the name.
                    it?.networkMode?.split(":")?.getOrNull(1) == serviceDescriptor.name
                }
                ?.firstOrNull()
                ?.let { (name, service) -> service?.let { name to it } }
        }
    }

    private fun getDbNameFromCommand(command: String): String? {
        // The name is captured as word characters and hyphens. In "...CREATE DATABASE my-db\"..."
        // the capture is "my-db", stopping at the backslash.
        val pattern = Pattern.compile("CREATE DATABASE ([\\w-]+)")
        val matcher = pattern.matcher(command)
        return if (matcher.find()) {
            matcher.group(1)
        } else null
    }
}
