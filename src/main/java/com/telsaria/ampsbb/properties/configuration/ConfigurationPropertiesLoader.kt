/*
 * Implementations are found through EP_NAME, and each returns the properties and hints it knows
 * within the scope it is given.
 */
package com.telsaria.ampsbb.properties.configuration

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.search.GlobalSearchScope

/**
 * A source of configuration property definitions and value hints (for example the Spring
 * configuration metadata files of the libraries), registered as an extension.
 */
interface ConfigurationPropertiesLoader {
    fun loadProperties(scope: GlobalSearchScope): List<ConfigurationProperty>

    fun loadPropertyHints(scope: GlobalSearchScope): List<PropertyHint>

    companion object {
        // The ID must match the extension point declared in the plugin descriptor, or
        // implementations will not be found.
        val EP_NAME = ExtensionPointName<ConfigurationPropertiesLoader>("com.telsaria.ampsbb.configurationPropertiesLoader")
    }
}
