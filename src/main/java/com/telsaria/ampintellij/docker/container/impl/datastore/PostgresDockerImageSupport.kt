/*
 * Describes the PostgreSQL image to the compose tooling: which image names and completion aliases
 * select it, and which environment variables, port, volumes and health check to suggest for it. A
 * configuration dialog is created for each compose file. getModel turns a service's merged
 * environment into a description of the database as a data source.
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

class PostgresDockerImageSupport : DataSourceAwareDockerImageSupport<PostgresDockerImageSupport> {

    override val key: String = KEY

    override val info: DockerImageSupport.Info = DockerImageSupport.Info(
        name = "PostgreSQL",
        icon = AllIcons.Providers.Postgresql,
        category = ServiceCategories.DATA_STORAGE,
        aliases = listOf("postgres", "pg", "postgresql"),
        aliasGroups = listOf(CompletionAliasGroup.DB))

    override val imageNames: List<String>
        get() = listOf(PostgresImage.NAME)

    /**
     * Ties this support to the POSTGRES data source type, the same type that getModel reports.
     */
    override val dataSourceTypes: List<DataSourceType> = listOf(DataSourceType.POSTGRES)


    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> {
        return PostgresImage.Env.ALL_ENVS
    }

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        return listOf(
            PortInfo(5432, "Postgres")
        )
    }

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        // A service without an image is still passed to the version check, as an empty string,
        // rather than skipped.
        val image = serviceDescriptor.composeService.image ?: ""
        // The data volume target follows the version check: an image counted as 18 or newer mounts
        // /var/lib/postgresql, and one read as 16 mounts /var/lib/postgresql/data. The
        // init-scripts directory is offered read-only and as a bind mount only.
        return listOf(
            VolumeInfo(
                if (PostgresImage.isPostgresAtLeast18(image)) "/var/lib/postgresql" else "/var/lib/postgresql/data",
                "Data"
            ),
            VolumeInfo(
                "/docker-entrypoint-initdb.d",
                "Init scripts",
                readOnly = true,
                allowBindOnly = true
            )
        )
    }

    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable {
        // The escaped dollars yield pg_isready -U $$POSTGRES_USER -d $$POSTGRES_DB. Compose turns
        // $$ into a literal $, so the container's shell expands these variables and Compose does
        // not fill them in from the host.
        return ServiceHealthCheckModel.Mutable("pg_isready -U \$\$${PostgresImage.Env.POSTGRES_USER} -d \$\$${PostgresImage.Env.POSTGRES_DB}")
    }

    override fun createConfigurationDialog(composeFile: ComposeFile): PostgresDockerConfigurationDialog {
        return PostgresDockerConfigurationDialog(this, composeFile)
    }

    override fun getModel(serviceDescriptor: ComposeServiceDescriptor): DataSourceModel {
        val composeService = serviceDescriptor.composeService.merged
        // The user defaults to postgres and the database name defaults to the user, so
        // POSTGRES_USER=app alone gives user app and database app. The password stays null when it
        // is unset. The host is the service name, and the port is fixed at 5432 whatever ports the
        // service publishes.
        val dbUser = composeService.envs[PostgresImage.Env.POSTGRES_USER] ?: "postgres"
        return DataSourceModel(
            type = DataSourceType.POSTGRES,
            host = serviceDescriptor.name,
            port = "5432",
            user = dbUser,
            password = composeService.envs[PostgresImage.Env.POSTGRES_PASSWORD],
            dbName = composeService.envs[PostgresImage.Env.POSTGRES_DB] ?: dbUser
        )
    }

    companion object {
        const val KEY = "postgres"
    }
}
