/*
 * Copies a JpaSettingsModel into a PropertySource as Spring JPA and Spring Data JPA properties.
 * doConfigure runs one write command that makes thirteen updateOrDeleteProperty calls, one per
 * setting. Each call pairs the model's value with the value from a no-argument JpaSettingsModel,
 * passed as defaultValue.
 */
package com.telsaria.ampsbb.palette.persistence.jpa

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.intellij.openapi.command.WriteCommandAction

/**
 * The model is supplied by the caller and only read here; parent, when given, is handed on to
 * SpringModuleConfigurer unchanged.
 */
class JpaSettingsConfigurer(
    val model: JpaSettingsModel,
    override val propertySource: PropertySource,
    hModule: HModule,
    parent: SpringModuleConfigurer? = null
) : SpringModuleConfigurer(hModule, parent) {
    override fun doConfigure() {
        // IntelliJ requires a write action to modify project files, and one command groups all
        // thirteen updates as a single undoable step.
        WriteCommandAction.runWriteCommandAction(project) {
            // Built fresh on each call, so every defaultValue comes from the no-argument
            // constructor of JpaSettingsModel at that moment.
            val defaultModel = JpaSettingsModel()
            // Non-string settings go through toString on both sides, so the value and its default
            // reach the call in the same text form.
            propertySource.updateOrDeleteProperty("spring.jpa.database-platform", model.databasePlatform.toString(), defaultValue = defaultModel.databasePlatform.toString())
            propertySource.updateOrDeleteProperty("spring.jpa.defer-datasource-initialization", model.deferDatasourceInitialization.toString(), defaultValue = defaultModel.deferDatasourceInitialization.toString())
            propertySource.updateOrDeleteProperty("spring.jpa.generate-ddl", model.generateDdl.toString(), defaultValue = defaultModel.generateDdl.toString())
            propertySource.updateOrDeleteProperty("spring.jpa.mapping-resources", model.mappingResources, defaultValue = defaultModel.mappingResources)
            propertySource.updateOrDeleteProperty("spring.jpa.open-in-view", model.openInView.toString(), defaultValue = defaultModel.openInView.toString())
            propertySource.updateOrDeleteProperty("spring.jpa.show-sql", model.showSql.toString(), defaultValue = defaultModel.showSql.toString())
            propertySource.updateOrDeleteProperty("spring.jpa.properties.hibernate.format_sql", model.formatSql.toString(), defaultValue = defaultModel.formatSql.toString())
            propertySource.updateOrDeleteProperty("spring.data.jpa.repositories.bootstrap-mode", model.bootstrapMode.toString(), defaultValue = defaultModel.bootstrapMode.toString())
            propertySource.updateOrDeleteProperty("spring.data.jpa.repositories.enabled", model.repositoriesEnabled.toString(), defaultValue = defaultModel.repositoriesEnabled.toString())
            propertySource.updateOrDeleteProperty("spring.jpa.hibernate.use-new-id-generator-mappings", model.useNewIdGeneratorMappings.toString(), defaultValue = defaultModel.useNewIdGeneratorMappings.toString())
            propertySource.updateOrDeleteProperty("spring.jpa.hibernate.ddl-auto", model.ddlAuto.toString(), defaultValue = defaultModel.ddlAuto.toString())
            // The naming strategies, like mappingResources, are passed without toString on either
            // side.
            propertySource.updateOrDeleteProperty("spring.jpa.hibernate.naming.implicit-strategy", model.implicitStrategy, defaultValue = defaultModel.implicitStrategy)
            propertySource.updateOrDeleteProperty("spring.jpa.hibernate.naming.physical-strategy", model.physicalStrategy, defaultValue = defaultModel.physicalStrategy)
        }
    }
}
