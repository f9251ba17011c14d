/*
 * Applies a DbMigrationModel to a module by dispatching to the Flyway, Liquibase or SQL
 * configurer, passing itself as their parent; other model kinds configure nothing. After the build
 * system refresh, if requested, it generates init scripts, deferred until indexing has finished.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurer
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurer
import com.telsaria.ampsbb.facet.dbmigration.sql.SqlConfigurer
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project

class DbMigrationConfigurer(
        private val model: DbMigrationModel,
        val module: HModule,
        private val targetPropertySource: PropertySource? = null,
        parent: SpringModuleConfigurer? = null,
        private val isGenerateInitScript: Boolean = false

) : SpringModuleConfigurer(module, parent) {

    /**
     * An explicit target property source wins over the one inherited from the parent.
     */
    override val propertySource: PropertySource? get() = targetPropertySource ?: super.propertySource

    override fun doConfigure() {
        when (val dbMigration = model) {
            is DbMigrationModel.Flyway -> FlywayConfigurer(dbMigration.flywayConfigurationModel, hModule, this, propertySource)
                    .configure()
            is DbMigrationModel.Liquibase -> LiquibaseConfigurer(dbMigration.liquibaseConfigurationModel, hModule, this).configure()
            is DbMigrationModel.Sql -> SqlConfigurer(dbMigration.initScriptModel, dbMigration.sqlConfigurationModel, hModule, this).configure()
            else -> {}
        }

        // Script generation waits for the build system refresh, then for smart mode, so it runs
        // after dumb-mode indexing has finished.
        doAfterBuildSystemRefresh {
            if (isGenerateInitScript) {
                DumbService.getInstance(project).smartInvokeLater {
                    DiffScriptGenerator(hModule).generateInitScripts(null, model)
                }
            }
        }

    }

    companion object {
        fun getInstance(project: Project): DbMigrationConfigurer =
                project.service()
    }
}
