/*
 * Writes the JPA settings of a JpaConfigurationModel into the configurer's property source, then
 * navigates to that source's file. Each key under spring.jpa gets the model's value and the value
 * from a freshly built default model, through updateOrDeleteProperty. If the property source is
 * null, nothing is written and no navigation happens.
 */
package com.telsaria.ampsbb.facet.jpa.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampjpb.util.navigateToElement
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.jpa.wizard.steps.JpaConfigurationModel

class JpaPropertiesConfigurer(
    private val model: JpaConfigurationModel,
    hModule: HModule,
    parent: SpringModuleConfigurer? = null,
    override val propertySource: PropertySource?
) : SpringModuleConfigurer(hModule, parent) {

    companion object {
        const val JPA_PREFIX = "spring.jpa"
        const val DATA_JPA_PREFIX = "spring.data.jpa"
    }

    override fun doConfigure() {
        // A fresh model supplies the comparison value passed as the last argument for each key.
        val defaultMdl = JpaConfigurationModel()
        propertySource?.run {
            // Non-string values go through toString, so an enum or Boolean is written by its
            // string form, such as "true".
            updateOrDeleteProperty("$JPA_PREFIX.database", model.database.toString(), false, defaultMdl.database.toString())
            updateOrDeleteProperty("$JPA_PREFIX.database-platform", model.databasePlatform, false, defaultMdl.databasePlatform)
            updateOrDeleteProperty("$JPA_PREFIX.defer-datasource-initialization", model.deferDatasourceInitialization.toString(), false, defaultMdl.deferDatasourceInitialization.toString())
            updateOrDeleteProperty("$JPA_PREFIX.generate-ddl", model.generateDdl.toString(), false, defaultMdl.generateDdl.toString())
            updateOrDeleteProperty("$JPA_PREFIX.mapping-resources", model.mappingResources, false, defaultMdl.mappingResources)
            updateOrDeleteProperty("$JPA_PREFIX.open-in-view", model.openInView.toString(), false, defaultMdl.openInView.toString())
            updateOrDeleteProperty("$JPA_PREFIX.show-sql", model.showSql.toString(), false, defaultMdl.showSql.toString())
            // This key sits under properties.hibernate rather than directly under the spring.jpa
            // prefix.
            updateOrDeleteProperty("$JPA_PREFIX.properties.hibernate.format_sql", model.formatSql.toString(), false, defaultMdl.formatSql.toString())
            // Both repository settings sit under spring.jpa.repositories in this code, not under
            // DATA_JPA_PREFIX.
            updateOrDeleteProperty("$JPA_PREFIX.repositories.bootstrap-mode", model.repositoriesBootstrapMode.toString(), false, defaultMdl.repositoriesBootstrapMode.toString())
            updateOrDeleteProperty("$JPA_PREFIX.repositories.enabled", model.repositoriesEnabled.toString(), false, defaultMdl.repositoriesEnabled.toString())


            // Runs only after every key has been handled, opening the property file in the editor.
            file.navigateToElement()
        }
    }
}
