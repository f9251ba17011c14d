/*
 * Describes the Oracle Database container image: one remote image repository per edition, image
 * matching by registry prefix, suggested environment variables, ports, volumes, a sqlplus health
 * check and the configuration dialog. getModel turns the service's environment into a connection
 * model on port 1521. matchesDataSource reuses that model's database name to decide whether an
 * existing data source belongs to the service.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSource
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
import com.telsaria.ampintellij.docker.images.ImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.intellij.icons.AllIcons

class OracleDockerImageSupport : DataSourceAwareDockerImageSupport<OracleDockerImageSupport> {

    companion object {
        const val KEY = "oracledb"
    }

    override val key = KEY

    override val info = DockerImageSupport.Info(
        "Oracle Database", AllIcons.Providers.Oracle, ServiceCategories.DATA_STORAGE,
        listOf("oracle", "oracledb"), listOf(CompletionAliasGroup.DB)
    )
    /**
     * Built once per instance, giving three repositories, one for each Edition entry and titled by
     * it. The latest-image lookup is told not to require strict semantic-version tags.
     */
    private val myImageRepositories = OracleDbImage.Edition.entries.map { edition ->
        remoteImageRepository(
            edition.image, edition.title,
            latestImageProvider = ImageRepository.defaultLatestImageProvider(shouldCheckOnStrictSemVer = false)
        )
    }

    private val myDataSourceTypes = listOf(DataSourceType.ORACLE, DataSourceType.ORACLE_SID)
    override val dataSourceTypes: List<DataSourceType> get() = myDataSourceTypes

    /**
     * Any tag under the registry prefix matches, in any letter case, whatever the edition or the
     * tag suffix after it.
     */
    override fun matchesImageName(imageTag: String) =
        imageTag.startsWith(OracleDbImage.NAME_PREFIX, ignoreCase = true)

    override fun imageRepositories() = myImageRepositories

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor) = OracleDbImage.Env.ALL_ENVS

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor) =
        listOf(
            PortInfo(1521, "Oracle"),
            PortInfo(5500, "Management UI", openInBrowser = true),
        )

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor) =
        listOf(
            VolumeInfo("/opt/oracle/oradata", "Data"),
            VolumeInfo("/docker-entrypoint-initdb.d/setup", "Setup scripts", readOnly = true, allowBindOnly = true),
            VolumeInfo("/docker-entrypoint-initdb.d/startup", "Startup scripts", readOnly = true, allowBindOnly = true),
        )

    /**
     * ORACLE_PWD and ORACLE_SID are both written after $$, so compose leaves a literal $ and the
     * container shell expands them. The check connects as sysdba through the local listener on
     * 1521 and runs healthcheck.sql.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel) =
        ServiceHealthCheckModel.Mutable(
            "sqlplus -L sys/\$\$${OracleDbImage.Env.ORACLE_PWD}@//localhost:1521/\$\$${OracleDbImage.Env.ORACLE_SID} as sysdba @healthcheck.sql"
        )

    override fun createConfigurationDialog(composeFile: ComposeFile) =
        OracleDockerConfigurationDialog(this, composeFile)

    /**
     * The user is the system account, whose password is ORACLE_PWD; the pluggable database
     * defaults to ORCLPDB1 when unset and the password stays null if absent.
     */
    override fun getModel(serviceDescriptor: ComposeServiceDescriptor) =
        with (serviceDescriptor.composeService) {
            val dbPassword = envs[OracleDbImage.Env.ORACLE_PWD]
            val pdbName = envs[OracleDbImage.Env.ORACLE_PDB]
            // The pluggable database name is passed in the database slot.
            DataSourceModel(
                DataSourceType.ORACLE,
                serviceDescriptor.name,
                "1521",
                OracleDbImage.SYSTEM_USER,
                dbPassword,
                pdbName ?: "ORCLPDB1",
            )
        }

    // For oracle also support alternative format with SID
    override fun matchesDataSource(serviceDescriptor: ComposeServiceDescriptor, ds: DataSource): Boolean {
        // Only the type and the database name are compared; the model's host, port, user and
        // password play no part. With ORACLE_PDB unset the model's name is ORCLPDB1, so a data
        // source of type ORACLE or ORACLE_SID named ORCLPDB1 matches.
        val model = getModel(serviceDescriptor)
        val dbType = ds.properties.dbType
        return (dbType in dataSourceTypes && ds.properties.databaseName == model.dbName)
    }

}
