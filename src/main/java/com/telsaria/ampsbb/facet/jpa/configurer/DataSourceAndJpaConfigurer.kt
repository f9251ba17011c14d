/*
 * Applies a Spring Data JPA model to a module in two phases. First it adds build dependencies: the
 * Spring Data JPA library, a Flyway or Liquibase artifact, and the data source driver. Then, after
 * the build system refresh, it hands each sub-model to its own configurer. An optional default
 * data source is written first as a primary, configuration-only bean. It is followed by the
 * model's data source, JPA configuration, properties and extra libraries, with migration setup and
 * init-script generation last.
 */
package com.telsaria.ampsbb.facet.jpa.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.datasource.DataAccess
import com.telsaria.ampsbb.facet.dbmigration.DbMigrationConfigurer
import com.telsaria.ampsbb.facet.dbmigration.DiffScriptGenerator
import com.telsaria.ampsbb.jpa.datasource.DataSourceWriter
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.structure.configuration.jpa.DataSourceConfiguration
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.telsaria.ampsbb.structure.configuration.jpa.EnableSpringDataJpaModel
import com.intellij.openapi.project.DumbService

class DataSourceAndJpaConfigurer(private val model: EnableSpringDataJpaModel,
                                 hModule: HModule,
                                 override val propertySource: PropertySource?,
                                 val parent: SpringModuleConfigurer? = null,
                                 val defaultDs: SpringDataSource? = null) : SpringModuleConfigurer(hModule, parent) {
    override fun doConfigure() {
        // Without a data source model nothing is configured, not even dependencies.
        val dataSourceModel = model.dataSourceModel ?: return
        // NONE access skips the JPA and migration dependencies and the later migration setup. The
        // driver dependency and the data source, JPA configuration, properties and library
        // configurers still run.
        val isNoneAccessType = dataSourceModel.accessType == DataAccess.NONE
        val dbMigrationModel = model.dbMigration
        if (!isNoneAccessType) {
            configureJpaLibrary()
            if (dbMigrationModel.isActive) {
                when (dbMigrationModel) {
                    is DbMigrationModel.Flyway -> buildSystem.addDependency(CandidateDependencies.DbMigration.flyway.byOrDefault(project))
                    is DbMigrationModel.Liquibase -> buildSystem.addDependency(CandidateDependencies.DbMigration.liquibase.byOrDefault(project))
                    else -> {}
                }
            }
        }
        // The driver dependency is added in the same pass as the other dependencies, before the
        // refresh callback below is queued.
        dataSourceModel.dataSource?.let { DataSourceWriter.getInstance(project).updateDataSourceDriverDependency(it, buildSystem) }
        // The configurers inside run only after the build system has refreshed with the
        // dependencies added above.
        doAfterBuildSystemRefresh {
            dataSourceModel.dataSourceConfiguration?.let { ds ->
                defaultDs?.let {
                    // The default data source reuses the class info of the model's new
                    // configuration; for any other configuration kind it gets null.
                    val classInfo = (ds as? DataSourceConfiguration.NewDataSourceConfiguration)?.classInfo
                    val defaultDsConfig = DataSourceConfiguration.NewDataSourceConfiguration(defaultDs, classInfo)
                    // A copy with only the configuration swapped, so the default is written with
                    // the same model settings but marked primary and configuration-only.
                    val defaultModel = dataSourceModel.copy(dataSourceConfiguration = defaultDsConfig)
                    DatasourceConfigurer.configureDefaultDs(defaultModel, hModule, parent)
                }
                // Runs after the default has been written, so the default data source always comes
                // first when both exist.
                DatasourceConfigurer(dataSourceModel, hModule, parent).configure()
                model.jpaConfigurationModel?.let { jpaConfigurationModel ->
                    JpaConfigurationConfigurer(jpaConfigurationModel, ds.dataSource, hModule, parent).configure()
                }
                model.propertiesModel?.let { propertiesModel ->
                    JpaPropertiesConfigurer(propertiesModel, hModule, parent, propertySource).configure()
                }
                AdditionalLibraryConfigurer(model.additionalLibraries, hModule, parent).configure()
                if (!isNoneAccessType && dbMigrationModel.isActive) {
                    DbMigrationConfigurer(dbMigrationModel, hModule, propertySource).configure()

                    // Init scripts are generated once the project leaves dumb mode
                    DumbService.getInstance(project).smartInvokeLater {
                        DiffScriptGenerator(hModule).generateInitScripts(null, dbMigrationModel)
                    }
                }
            }
        }
    }

    /**
     * Adds the Spring Data JPA dependency only for DATA_JPA access and only when it is not already
     * resolved, so a rerun adds no duplicate.
     */
    private fun configureJpaLibrary() {
        model.dataSourceModel?.let {
            if (it.accessType == DataAccess.DATA_JPA && !buildSystem.hasResolvedDependency(CandidateDependencies.Spring.dataJpa)) {
                buildSystem.addDependency(CandidateDependencies.Spring.dataJpa)
            }
        }
    }
}
