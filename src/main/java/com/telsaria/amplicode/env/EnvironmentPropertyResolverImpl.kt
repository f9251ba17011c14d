/*
 * Answers property lookups from the project's dotenv files through EnvironmentManager. The module
 * argument is not used, so every module sees the same environment properties.
 */
package com.telsaria.amplicode.env

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.properties.resolver.PropertyResolverEp
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class EnvironmentPropertyResolverImpl(val project: Project) : PropertyResolverEp {
    override val order: Int = 30

    override fun findProperties(module: Module?, key: String): List<SpringProperty> {
        val environmentManager = project.service<EnvironmentManager>()
        val environments = environmentManager.availableEnvironments()
        // Each env file contributes at most its single match for the key, so the result holds one
        // entry per file that defines it, in the manager's order.
        return environments.flatMap { envFileSource ->
            envFileSource.findProperty(key)?.let { listOf(it) } ?: emptyList()
        }
    }

    override fun properties(module: Module?): List<SpringProperty> {
        val environmentManager = project.service<EnvironmentManager>()
        return environmentManager.availableEnvironments().flatMap { it.properties }
    }
}
