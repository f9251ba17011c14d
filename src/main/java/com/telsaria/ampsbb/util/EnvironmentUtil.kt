/*
 * Lists environment variable names a module might use. These are every configuration property name
 * visible in the module, its dependencies and libraries, turned into upper-case underscore form.
 * To these it adds every ${NAME:default} placeholder found in the module's declared property
 * values.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import com.intellij.openapi.module.Module

import kotlin.sequences.Sequence
import kotlin.text.MatchResult

object EnvironmentUtil {
    fun getEnvironmentNames(module: Module): List<String> {
        return getEnvironmentVariables(module).keys.toList()
    }

    fun getEnvironmentVariables(module: Module): Map<String, String?> {
        val project = module.project

        val propertiesSearch = SpringConfigurationPropertiesSearch.getInstance(project)
        val searchScope = module.getModuleWithDependenciesAndLibrariesScope(false)
        val allProperties = propertiesSearch.getAllProperties(searchScope).map { toEnvironmentVariableName(it.name) }.associateWith { null }

        val service = SpringPropertiesConfiguration.getInstance(project)
        val allDeclaredProperties = service.loadPropertySourcesFromModule(module)
            .flatMap { it.properties }
            .map { it.value }
            .flatMap { extractEnvironmentVariables(it).toList() }
            .toMap()
        // On a shared key the right-hand map wins, so a name that is both a placeholder and a
        // converted property ends up with a null value.
        return allDeclaredProperties + allProperties
    }

    /**
     * For example "spring.data-source.url" becomes "SPRING_DATASOURCE_URL".
     */
    fun toEnvironmentVariableName(propName: String) = propName.replace('.', '_').replace("-", "").uppercase()

    /**
     * Group 1 is the name and group 3 the default, so "${DB_URL:jdbc:h2}" gives DB_URL mapped to
     * "jdbc:h2". Without a default, groupValues holds an empty string rather than null. A repeated
     * name keeps its last default.
     */
    fun extractEnvironmentVariables(value: String ): Map<String, String?> {
        return matchEnvironmentVariables(value)
            .map { it.groupValues[1] to it.groupValues.getOrNull(3) }
            .toMap()
    }

    fun matchEnvironmentVariables(value: String): Sequence<MatchResult> = ENV_REGEX.findAll(value)

    private val ENV_REGEX = "\\$\\{(\\w*)(:([^}]+))?}".toRegex()
}
