/*
 * Project-level service that asks every registered ConfigurationPropertiesLoader extension for
 * properties and hints in a scope. The results are joined in extension order, with no
 * deduplication. findProperty builds on getAllProperties and isTheSamePropertyKey and returns the
 * first match, so earlier loaders win.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

@Service(Service.Level.PROJECT)
class SpringConfigurationPropertiesSearch(private val project: Project) {

    fun getAllProperties(scope: GlobalSearchScope): List<ConfigurationProperty> {
        return ConfigurationPropertiesLoader.EP_NAME.getExtensions(project)
            .asSequence()
            .flatMap { it.loadProperties(scope) }
            .toList()
    }

    fun isTheSamePropertyKey(configurationProperty: ConfigurationProperty, propertyName: String): Boolean {
        // A map-typed property also matches keys one segment deeper. For the name "a.b" and the
        // key "a.b.x", the text before the last dot, "a.b", is compared.
        return if (PropertySource.isTheSamePropertyKey(configurationProperty.name, propertyName)) true
        else configurationProperty.isMapType && PropertySource.isTheSamePropertyKey(configurationProperty.name, propertyName.substringBeforeLast('.'))
    }

    fun getAllHints(scope: GlobalSearchScope): List<PropertyHint> {
        return ConfigurationPropertiesLoader.EP_NAME.getExtensions(project)
            .asSequence()
            .flatMap { it.loadPropertyHints(scope) }
            .toList()
    }

    companion object {
        fun getInstance(project: Project): SpringConfigurationPropertiesSearch {
            return project.service()
        }
    }
}

fun SpringConfigurationPropertiesSearch.findProperty(
    scope: GlobalSearchScope, propertyName: String
): ConfigurationProperty? {
    return this.getAllProperties(scope).find { isTheSamePropertyKey(it, propertyName) }
}
