/*
 * Sets up a module for MongoDB through Spring. It adds the Spring Data MongoDB dependency when the
 * build system has not resolved it, then writes the connection properties into the given property
 * source. When the model asks for a bean, it also creates a configuration class and opens it.
 * Property writing happens at once, while bean creation waits until the build system has
 * refreshed.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.service.ProfileService
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.util.PsiNavigateUtil

internal class MongoConfigurationConfigurer(
    val module: Module,
    override val propertySource: PropertySource?,
    val model: MongoConfigurationModel
) : SpringModuleConfigurer(HModule.of(module)) {

    private val profileService: ProfileService by lazy {
        ProfileService.getInstance(project)
    }

    override fun doConfigure() {
        val mongoDependency = CandidateDependencies.Spring.dataMongoDb
        // The check keeps an already resolved dependency from being added a second time.
        if (!buildSystem.hasResolvedDependency(mongoDependency)) {
            buildSystem.addDependency(mongoDependency)
        }
        saveMongoDbProperties()
        doAfterBuildSystemRefresh {
            if (model.configurationType == ConfigurationType.BEAN) {
                WriteCommandAction.runWriteCommandAction(project, {
                    // If the configuration class or its language is missing, the write action ends
                    // without creating or opening anything.
                    val configurationClass = model.configurationClass ?: return@runWriteCommandAction
                    val language = configurationClass.sourceLanguage?.language ?: return@runWriteCommandAction
                    val configuration = MongoConfigurationService.getInstance(project, language)
                        ?.createMongoConfiguration(model)
                    PsiNavigateUtil.navigate(configuration)
                })
            }
        }
    }

    private fun saveMongoDbProperties() {
        write(project) {
            if (propertySource == null) {
                return@write
            }
            val dbProperties = model.dataSource.dbProperties
            val uri = dbProperties.url
            // A non-empty URL takes precedence. Only the uri key is written, and the username,
            // password, database, host and port keys are left as they are.
            val psiElement = if (!uri.isNullOrEmpty()) {
                setProperty("uri", uri)?.psiElement
            } else {
                // All five properties are still written. The editor opens the first one that comes
                // back non-null.
                listOf(
                    setProperty("username", dbProperties.user),
                    setProperty("password", dbProperties.password),
                    setProperty("database", dbProperties.databaseName),
                    setProperty("host", dbProperties.host),
                    setProperty("port", dbProperties.port)
                )
                    .filterNotNull()
                    .firstOrNull()
                    ?.psiElement
            } ?: propertySource.file
            // If no property came back, the editor opens the property file itself.
            PsiNavigateUtil.navigate(psiElement)
        }
    }

    // Empty values are passed on as null
    private fun setProperty(name: String, value: String?): SpringProperty? {
        val propertiesPrefix = model.dataSource.propertiesPrefix
        // The key is the prefix joined to the name with a dot. For example, prefix
        // "spring.data.mongodb" and name "host" give "spring.data.mongodb.host". Without a
        // property source, nothing is written and the method returns null.
        return profileService.setPropertyValue(
            key = "$propertiesPrefix.$name",
            value = value?.takeIf { it.isNotEmpty() },
            propertySource = propertySource ?: return null
        )
    }
}
