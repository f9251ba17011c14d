/*
 * Works out which database migration setup a Spring datasource's module uses, and builds a model
 * of its settings from the module's default property source. readDbMigrationModel tries Liquibase,
 * then Flyway, then plain schema and data init scripts, and returns the first non-null model.
 * Liquibase and Flyway are refused only when a build-system module is found and it lacks that
 * tool's resolved dependency. When no build-system module is found, the Liquibase check passes and
 * a Liquibase model is returned. Property values fill the configuration models, and each missing
 * or blank value falls back to the model's default.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.liquibase.ChangeLogType
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.sql.SqlConfigurationModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.telsaria.ampsbb.structure.configuration.jpa.HibernateDDLAuto
import com.telsaria.ampsbb.util.resourceRoots
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
internal class DbMigrationService(val project: Project) {

    /**
     * The order sets priority. A module that qualifies for Liquibase never reaches the Flyway or
     * init-script readers.
     */
    fun readDbMigrationModel(datasource: SpringDataSource): DbMigrationModel? {
        return readLiquibaseModel(datasource)
            ?: readFlywayModel(datasource)
            ?: readInitScriptsModel(datasource)
    }

    /**
     * The same dependency gate runs again inside readLiquibaseMigrationModel. Here it returns
     * early, before the property source is looked up.
     */
    fun readLiquibaseModel(datasource: SpringDataSource): DbMigrationModel.Liquibase? {
        val module = datasource.module
        val buildSystemDependencies = BuildSystemModuleProvider.getBuildSystemModule(module)

        if (buildSystemDependencies != null
            && !buildSystemDependencies.hasResolvedDependency(CandidateDependencies.DbMigration.liquibase.byOrDefault(project))) {
            return null
        }

        val propertySource = PropertiesManager.getInstance(project).getDefaultPropertySource(module)
        return readLiquibaseMigrationModel(module, propertySource)
    }

    fun readLiquibaseMigrationModel(module: Module, propertySource: PropertySource?): DbMigrationModel.Liquibase? {
        val buildSystemDependencies = BuildSystemModuleProvider.getBuildSystemModule(module)

        if (buildSystemDependencies != null
            && !buildSystemDependencies.hasResolvedDependency(CandidateDependencies.DbMigration.liquibase.byOrDefault(project))) {
            return null
        }

        val configurationModel = buildLiquibaseConfigurationModel(propertySource, module)
        // The two trailing arguments are false and null here, just as in the Flyway and Sql models
        // built below.
        return DbMigrationModel.Liquibase(
            configurationModel,
            false,
            null
        )
    }

    /**
     * The changelog property is split into a file name, a type and a folder. For
     * "classpath:/db/changelog/master.yaml", the extension is "yaml" and the change log is
     * "master". The script path is "db/changelog/master.yaml", cut before "/master" to give
     * "db/changelog", with type YAML. A missing or blank value gives the default model rooted at
     * the first resource root.
     */
    fun buildLiquibaseConfigurationModel(propertySource: PropertySource?, module: Module): LiquibaseConfigurationModel {
        if (propertySource != null) {
            // Null when the module has no resource roots.
            val scriptRoot = module.resourceRoots.firstOrNull()
            val changelogValue = propertySource.getPropertyValue("spring.liquibase.change-log")

            val configurationModel = if (changelogValue.isNullOrBlank()) {
                LiquibaseConfigurationModel.default(scriptRoot)
            } else {
                val extension = changelogValue.substringAfterLast(".")
                val changeLog = changelogValue.substringAfterLast("/").substringBefore(".$extension")
                val scriptsPath = changelogValue.getScriptPath().substringBefore("/$changeLog")

                // Any extension other than xml, yaml or yml gives no type, and the model falls through
                // to the default below.
                val changeLogType = when (extension.lowercase()) {
                    "xml" -> ChangeLogType.XML
                    "yaml", "yml" -> ChangeLogType.YAML
                    else -> null
                }

                if (changeLogType != null) {
                    LiquibaseConfigurationModel(changeLog, changeLogType, scriptsPath, false, scriptRoot)
                } else null
            }

            if (configurationModel != null) {
                return configurationModel
            }
        }

        // Reached with no property source or with an unsupported extension. Unlike the blank-value
        // branch, this default is built without a script root.
        return LiquibaseConfigurationModel.default()
    }

    fun readInitScriptsModel(datasource: SpringDataSource): DbMigrationModel.Sql? {
        val propertySource = PropertiesManager.getInstance(project).getDefaultPropertySource(datasource.module)
        return readJpaInitModel(datasource.propertiesPrefix, propertySource)
    }

    /**
     * Builds a plain-SQL model only when "<prefix>.schema" is set; otherwise it returns null. The
     * scripts location is the schema path's folder. "classpath:db/schema.sql" gives "db", and
     * "schema.sql" with no slash gives an empty location.
     */
    fun readJpaInitModel(prefix: String, propertySource: PropertySource?): DbMigrationModel.Sql? {
        if (propertySource == null)
            return null

        val schemaPropertyKey = "$prefix.schema"
        val dataPropertyKey = "$prefix.data"

        val schemaValue = propertySource.getPropertyValue(schemaPropertyKey)

        if (schemaValue == null)
            return null

        val dataValue = propertySource.getPropertyValue(dataPropertyKey)
        val scriptsLocation = schemaValue.getScriptPath().substringBeforeLast("/", "")
        // The ddl-auto value must equal an enum constant's string form exactly. An unknown or
        // missing value becomes validate.
        val hibernateDDLAuto = propertySource.getPropertyValue("spring.jpa.hibernate.ddl-auto")
            ?.let { ddlAutoValue -> HibernateDDLAuto.values().find { it.toString() == ddlAutoValue } }
            ?: HibernateDDLAuto.validate

        return DbMigrationModel.Sql(
            SqlConfigurationModel(hibernateDDLAuto, scriptsLocation),
            false,
            null
        )
    }

    fun readFlywayModel(datasource: SpringDataSource): DbMigrationModel.Flyway?  {
        val module = datasource.module
        val propertySource = PropertiesManager.getInstance(project).getDefaultPropertySource(module)
        return readFlywayModel(datasource.module, propertySource)
    }

    /**
     * Uses the same gate as Liquibase, but checks the Flyway dependency. A module without a
     * build-system module always gets a Flyway model here.
     */
    fun readFlywayModel(module: Module, propertySource: PropertySource?): DbMigrationModel.Flyway? {
        val buildSystemDependencies = BuildSystemModuleProvider.getBuildSystemModule(module)

        if (buildSystemDependencies != null
            && !buildSystemDependencies.hasResolvedDependency(CandidateDependencies.DbMigration.flyway.byOrDefault(project))) {
            return null
        }

        val configurationModel = buildFlywayConfigurationModel(propertySource)
        return DbMigrationModel.Flyway(
            configurationModel,
            false,
            null
        )
    }

    /**
     * Each Flyway property that is missing or blank takes the default model's value. For example,
     * "classpath:/db/migration" becomes "db/migration". baseline-on-migrate uses toBoolean, so
     * only a case-insensitive "true" gives true and any other text gives false.
     */
    fun buildFlywayConfigurationModel(propertySource: PropertySource?): FlywayConfigurationModel {
        val defaultConfigurationModel = FlywayConfigurationModel.default()

        if (propertySource == null) {
            return defaultConfigurationModel
        }

        val locations = propertySource.getPropertyValue("spring.flyway.locations")
            .let { if (it.isNullOrBlank()) defaultConfigurationModel.location else it.getScriptPath() }
        val prefix = propertySource.getPropertyValue("spring.flyway.sql-migration-prefix")
            .let { if (it.isNullOrBlank()) defaultConfigurationModel.prefix else it }
        val separator = propertySource.getPropertyValue("spring.flyway.sql-migration-separator")
            .let { if (it.isNullOrBlank()) defaultConfigurationModel.separator else it }
        val baselineOnMigrate = propertySource.getPropertyValue("spring.flyway.baseline-on-migrate")
            .let { if (it.isNullOrBlank()) defaultConfigurationModel.baselineOnMigrate else it.toBoolean() }
        val baselineVersion = propertySource.getPropertyValue("spring.flyway.baseline-version")
            .let { if (it.isNullOrBlank()) defaultConfigurationModel.baselineVersion else it }

        return FlywayConfigurationModel(locations, prefix, separator, baselineOnMigrate, baselineVersion)
    }

    // Strips the "classpath:" prefix and any leading slashes
    private fun String.getScriptPath(): String {
        // substringAfter returns the whole string when "classpath:" is absent, so "/db/migration"
        // also becomes "db/migration".
        return substringAfter("classpath:").trimStart('/')
    }
}
