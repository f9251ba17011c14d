/*
 * Describes the MySQL container image to the compose tooling: its display info and completion
 * aliases, the environment variables to suggest, the known port and volumes, a default health
 * check and the configuration dialog. getModel reads the service's environment to build a MySQL
 * data source model, always on the fixed container port 3306.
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

class MySqlDockerImageSupport : DataSourceAwareDockerImageSupport<MySqlDockerImageSupport> {

    companion object {
        const val KEY = "mysql"
    }

    override val key = KEY

    override val info = DockerImageSupport.Info(
        "MySQL", AllIcons.Providers.Mysql, ServiceCategories.DATA_STORAGE,
        listOf("mysql"), listOf(CompletionAliasGroup.DB)
    )
    override val imageNames get() = listOf("mysql")

    private val myDataSourceTypes = listOf(DataSourceType.MYSQL)
    override val dataSourceTypes: List<DataSourceType> get() = myDataSourceTypes

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor) = MysqlImage.Env.ALL_ENVS

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor) =
        listOf(PortInfo(3306, "MySQL"))

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor) =
        listOf(
            VolumeInfo("/var/lib/mysql", "Data"),
            VolumeInfo("/docker-entrypoint-initdb.d", "Init scripts", readOnly = true, allowBindOnly = true)
        )

    /**
     * Kotlin emits $$ before the variable name, and compose turns $$ into a literal $. The
     * container shell therefore expands MYSQL_ROOT_PASSWORD when the check runs, instead of
     * compose substituting it.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel) =
        ServiceHealthCheckModel.Mutable(
            "mysqladmin ping -u root -p\$\$${MysqlImage.Env.MYSQL_ROOT_PASSWORD}"
        )

    override fun createConfigurationDialog(composeFile: ComposeFile) =
        MySqlDockerConfigurationDialog(this, composeFile)

    override fun getModel(serviceDescriptor: ComposeServiceDescriptor) =
        with (serviceDescriptor.composeService) {
            // A set MYSQL_USER selects that account with MYSQL_PASSWORD; otherwise the login is
            // root with MYSQL_ROOT_PASSWORD. For example, MYSQL_USER=app gives user app with the
            // MYSQL_PASSWORD value, and with no MYSQL_USER the user is root. Missing variables
            // leave the password or database null.
            val dbUser = envs[MysqlImage.Env.MYSQL_USER]
            DataSourceModel(
                DataSourceType.MYSQL,
                serviceDescriptor.name,
                "3306",
                dbUser ?: "root",
                if (dbUser != null) envs[MysqlImage.Env.MYSQL_PASSWORD] else envs[MysqlImage.Env.MYSQL_ROOT_PASSWORD],
                envs[MysqlImage.Env.MYSQL_DATABASE],
            )
        }

}
