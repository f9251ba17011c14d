/*
 * Defines the project service that finds, loads and sorts a module's property sources, together
 * with lookups that resolve one key across several sources. Default values come only from sources
 * with no profile. Profile values are searched from the last given profile backwards, so with
 * profiles [dev, local] a key set in both takes the local value. getDefaultProperty chains
 * getInstance, loadPropertySources and getDefaultPropertyFromSources into one call, and
 * updatePropertyIfNotExists writes a key only when it is absent.
 */
package com.telsaria.ampintellij.properties

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * The property sources (application properties and YAML files) of the modules of a project.
 */
interface PropertiesManager {

    /**
     * Rearranges the properties of the source into the groups of the registered sorters.
     */
    fun sortProperties(propertySource: PropertySource)

    /**
     * Unlike getDefaultPropertySource, the return type is non-null, so callers need no null check.
     */
    fun getOrCreateDefaultPropertySource(module: Module): PropertySource

    fun loadPropertySources(module: Module, includeTests: Boolean): List<PropertySource>

    /**
     * The module's "application" source, else its first one; null when it has none.
     */
    fun getDefaultPropertySource(module: Module): PropertySource?

    /**
     * The value of the key in the first source that belongs to no profile and has it.
     */
    fun getDefaultPropertyFromSources(sources: List<PropertySource>, key: String): String? =
        sources.filter { it.profileName == null }.firstNotNullOfOrNull { it.getPropertyValue(key) }

    /**
     * The value of the key in the sources of the profiles; a later profile wins over an earlier
     * one. Null when no source of these profiles has it.
     */
    fun getPropertyFromSources(sources: List<PropertySource>, profiles: List<String>, key: String): String? =
        profiles.asReversed().firstNotNullOfOrNull { profile ->
            sources.filter { it.profileName == profile }.firstNotNullOfOrNull { it.getPropertyValue(key) }
        }

    companion object {
        /**
         * JvmStatic lets Java call these companion members as static methods of PropertiesManager.
         */
        @JvmStatic
        fun getInstance(project: Project): PropertiesManager = project.getService(PropertiesManager::class.java)

        /**
         * The value of the key in the module's sources that belong to no profile.
         */
        @JvmStatic
        fun getDefaultProperty(module: Module, key: String): String? {
            // Uses the manager of the module's own project, so callers only need to pass the
            // module.
            val manager = getInstance(module.project)
            // Test sources are left out because includeTests is false. The first unprofiled source
            // in load order that has the key wins.
            return manager.getDefaultPropertyFromSources(manager.loadPropertySources(module, false), key)
        }
    }
}

/**
 * Sets the key to the value from the provider unless the source already has the key.
 */
fun updatePropertyIfNotExists(propertySource: PropertySource, key: String, valueProvider: () -> String) {
    // Only an absent key counts. An existing key keeps its value even if that value is empty, and
    // in that case the provider is never called.
    if (propertySource.findProperty(key) == null) {
        propertySource.setProperty(key, valueProvider())
    }
}
