/*
 * Describes the chosen database migration setup: none, Liquibase, Flyway or plain SQL. Every
 * variant carries a flag for creating init scripts and an optional init script model. The three
 * tool variants also wrap their own configuration model, and their property source is taken from
 * that model.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.sql.SqlConfigurationModel

sealed class DbMigrationModel(
        var createInitScripts: Boolean,
        val initScriptModel: InitScriptModel?
) {
    /**
     * Starts false for every variant and is not changed anywhere in this class.
     */
    var isActive = false

    /**
     * Computed by a getter, so each read reflects the wrapped model's current property source. It
     * is null for None.
     */
    open val propertySource: PropertySource?
        get() = null

    /**
     * Built with no init scripts and no script model, although its createInitScripts flag can
     * still be set later.
     */
    class None : DbMigrationModel(false, null)

    class Liquibase(
            val liquibaseConfigurationModel: LiquibaseConfigurationModel,
            createInitScripts: Boolean,
            initScriptModel: InitScriptModel?
    ) : DbMigrationModel(createInitScripts, initScriptModel) {
        override val propertySource: PropertySource?
            get() = liquibaseConfigurationModel.propertySource
    }

    class Flyway(
            val flywayConfigurationModel: FlywayConfigurationModel,
            createInitScripts: Boolean,
            initScriptModel: InitScriptModel?
    ) : DbMigrationModel(createInitScripts, initScriptModel) {
        override val propertySource: PropertySource?
            get() = flywayConfigurationModel.propertySource
    }

    class Sql(
            val sqlConfigurationModel: SqlConfigurationModel,
            createInitScripts: Boolean,
            initScriptModel: InitScriptModel?
    ) : DbMigrationModel(createInitScripts, initScriptModel) {
        override val propertySource: PropertySource?
            get() = sqlConfigurationModel.propertySource
    }
}
