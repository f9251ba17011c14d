/*
 * Defines a project service that gathers PropertySource objects from two search scopes, one
 * searched for property files and one for configuration classes. It also offers module helpers
 * that look up a single key. The module overload turns a module into both scopes, and the
 * companion helpers read keys through whichever implementation the project registers.
 */
package com.telsaria.ampjpb.backend.props

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import kotlin.jvm.JvmStatic
import kotlin.text.toIntOrNull

interface SpringPropertiesConfiguration {
    fun loadAllPropertySources(): List<PropertySource>
    fun loadPropertySourcesFromScope(applicationPropertiesScope: GlobalSearchScope, configurationClassesScope: GlobalSearchScope): List<PropertySource>

    /**
     * Test sources widen only the property-file scope when includeTests is true, while
     * configuration classes always come from production sources.
     */
    fun loadPropertySourcesFromModule(module: Module, includeTests: Boolean = false): List<PropertySource> {
        val applicationPropertiesScope = module.getModuleScope(includeTests)
        val configurationClassesScope = module.moduleProductionSourceScope
        return loadPropertySourcesFromScope(applicationPropertiesScope, configurationClassesScope)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): SpringPropertiesConfiguration = project.service()

        /**
         * Sources are checked in list order and the first non-null value wins, so the list order
         * sets precedence. The result is null when no source defines the key.
         */
        fun findFirstProperty(module: Module, propertyKey: String): String? {
            return getInstance(module.project)
                .loadPropertySourcesFromModule(module)
                .firstNotNullOfOrNull {
                    it.getPropertyValue(propertyKey)
                }
        }

        fun findFirstIntProperty(module: Module, propertyKey: String): Int? {
            // A value such as "8080x" gives null, exactly like a missing key.
            return findFirstProperty(module, propertyKey)?.toIntOrNull()
        }
    }
}
