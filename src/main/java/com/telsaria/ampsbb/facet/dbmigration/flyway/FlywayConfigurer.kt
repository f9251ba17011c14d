/*
 * Sets up Flyway for a module in three steps: create the migrations directory, write Flyway
 * settings into a property source, and add build dependencies. doConfigure runs these steps in a
 * fixed order. First it stores the created directory in model.directory. Next it writes
 * properties, but only when the model differs from FlywayConfigurationModel.default(). Last it
 * adds the dependencies. Every property value passes through getValueToPut, so a blank or default
 * setting is sent to updateOrDeleteProperty as null.
 */
package com.telsaria.ampsbb.facet.dbmigration.flyway

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.intellij.ide.util.DirectoryUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiManager

class FlywayConfigurer(
    private val model: FlywayConfigurationModel,
    hModule: HModule,
    parent: SpringModuleConfigurer? = null,
    private val propertySourceOverride: PropertySource? = null
) : SpringModuleConfigurer(hModule, parent) {

    /**
     * Lazy, so the manager is only looked up when fillDefaultProperties finds no override source.
     */
    private val propertiesManager by lazy {
        PropertiesManager.getInstance(project)
    }

    /**
     * A null here makes fillDefaultProperties fall back to the manager's default source for the
     * main module.
     */
    override val propertySource: PropertySource? get() {
        return propertySourceOverride
    }

    override fun doConfigure() {
        // The directory is created inside write(project). If VfsUtil gives no directory under
        // selectedRoot, DirectoryUtil.mkdirs builds model.location instead.
        model.directory =
            write(project) {
                val directory =
                    VfsUtil.createDirectoryIfMissing(
                        model.selectedRoot,
                        model.location
                    )?.toPsiDir(project)

                directory ?: DirectoryUtil.mkdirs(PsiManager.getInstance(project), model.location)
            }

        // A model equal to the default writes no properties at all, but the dependencies are still
        // added.
        if (model != FlywayConfigurationModel.default()) {
            fillDefaultProperties()
        }
        addFlywayDependencies()
    }

    private fun addFlywayDependencies() {
        // Database-specific modules are added before the core Flyway artifact. The MySQL, MySQL J
        // and MariaDB drivers all map to the single flywayMysql module.
        addDbsSpecificFlywayDependencies()
        buildSystem.addDependency(CandidateDependencies.DbMigration.flyway.byOrDefault(project))
    }


    private fun addDbsSpecificFlywayDependencies() {
        if (buildSystem.hasDeclaredDependency(CandidateDependencies.JDBC.mysql)
            || buildSystem.hasDeclaredDependency(CandidateDependencies.JDBC.mysqlJ)
            || buildSystem.hasDeclaredDependency(CandidateDependencies.JDBC.maria)
        ) {
            buildSystem.addDependency(CandidateDependencies.DbMigration.flywayMysql)
        }
        if (buildSystem.hasDeclaredDependency(CandidateDependencies.JDBC.postgres)) {
            buildSystem.addDependency(CandidateDependencies.DbMigration.flywayPostgres)
        }
        if (buildSystem.hasDeclaredDependency(CandidateDependencies.JDBC.hsql)) {
            buildSystem.addDependency(CandidateDependencies.DbMigration.flywayHsql)
        }
        if (buildSystem.hasDeclaredDependency(CandidateDependencies.JDBC.mssql)) {
            buildSystem.addDependency(CandidateDependencies.DbMigration.flywayMssql)
        }
        if (buildSystem.hasDeclaredDependency(CandidateDependencies.JDBC.oracle)) {
            buildSystem.addDependency(CandidateDependencies.DbMigration.flywayOracle)
        }
    }

    private fun fillDefaultProperties() {
        // With no main module or no property source, nothing is written and no error is raised.
        val module = hModule.mainModule ?: return
        val defaultPropertySource = propertySource ?: propertiesManager.getDefaultPropertySource(module) ?: return
        val defaultModel = FlywayConfigurationModel.default()

        val locationToPut = getValueToPut(model.location, defaultModel.location)
        // For example, "db/migration" becomes "classpath:/db/migration", while null stays null.
        val locationRootTrimmed = locationToPut?.let { "classpath:/$it" }
        defaultPropertySource.updateOrDeleteProperty(FlywayProps.LOCATION, locationRootTrimmed)

        val prefixToPut = getValueToPut(model.prefix, defaultModel.prefix)
        defaultPropertySource.updateOrDeleteProperty(FlywayProps.PREFIX, prefixToPut)

        val separatorToPut = getValueToPut(model.separator, defaultModel.separator)
        defaultPropertySource.updateOrDeleteProperty(FlywayProps.SEPARATOR, separatorToPut)

        // Booleans are compared as the strings "true" and "false", so a differing flag is always
        // written.
        val baselineOnMigrateToPut = getValueToPut(model.baselineOnMigrate.toString(), defaultModel.baselineOnMigrate.toString())
        defaultPropertySource.updateOrDeleteProperty(FlywayProps.BASELINE_ON_MIGRATE, baselineOnMigrateToPut)

        // The version is set only while baselineOnMigrate is true, and a blank version falls back
        // to the default. It bypasses getValueToPut, so the default version is written, not
        // nulled. When the flag is false, null is passed.
        val baselineVersionToPut =
            model.baselineVersion.takeIf { model.baselineOnMigrate }?.takeIf { it.isNotBlank() }
                ?: defaultModel.baselineVersion.takeIf { model.baselineOnMigrate }

        defaultPropertySource.updateOrDeleteProperty(FlywayProps.BASELINE_VERSION, baselineVersionToPut)
    }

    /**
     * Example with default "V": current "" becomes "V", which equals the default and returns null.
     * Current "R" returns "R".
     */
    private fun getValueToPut(current: String, defaultValue: String): String? {
        val value = current.takeIf { it.isNotBlank() } ?: defaultValue
        if (value == defaultValue) {
            return null
        }
        return value
    }
}
