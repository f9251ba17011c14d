/*
 * Writes a HibernateConfigurationModel into a Spring module's property source as one step of a
 * SpringModuleConfigurer. doConfigure pairs each of the four settings with its baseline from
 * HibernateConfigurationModel.createDefault and passes both to updateOrDeleteProperty.
 */
package com.telsaria.ampsbb.facet.jpa.hibernate

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class HibernateConfigurer(
    private val model: HibernateConfigurationModel,
    hModule: HModule,
    propertySource: PropertySource?,
    parent: SpringModuleConfigurer? = null
): SpringModuleConfigurer(hModule, parent) {

    companion object {
        /**
         * Resolves the project-level service registered for this class.
         */
        fun getInstance(project: Project) = project.service<HibernateConfigurer>()
    }

    /**
     * Overrides the base class property with the constructor argument; when it is null,
     * doConfigure writes nothing.
     */
    override val propertySource: PropertySource? = propertySource

    override fun doConfigure() {
        // Built fresh on each run, so the baseline follows the project's current default provider.
        val baseValue = HibernateConfigurationModel.createDefault(project)
        propertySource?.apply {
            updateOrDeleteProperty(
                "spring.jpa.hibernate.use-new-id-generator-mappings",
                model.useNewIdGeneratorMappings.toString(),
                defaultValue = baseValue.useNewIdGeneratorMappings.toString()
            )
            updateOrDeleteProperty(
                "spring.jpa.hibernate.ddl-auto",
                model.autoDdl.toString(),
                defaultValue = baseValue.autoDdl.toString()
            )
            updateOrDeleteProperty(
                "spring.jpa.hibernate.naming.implicit-strategy",
                model.implicitStrategy,
                defaultValue = baseValue.implicitStrategy
            )
            updateOrDeleteProperty(
                "spring.jpa.hibernate.naming.physical-strategy",
                model.physicalStrategy,
                defaultValue = baseValue.physicalStrategy
            )
        }
    }

}
