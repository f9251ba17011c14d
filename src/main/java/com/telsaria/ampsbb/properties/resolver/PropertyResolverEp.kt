/*
 * Defines the extension point through which resolvers supply Spring properties for a module,
 * either by key or all at once. Resolvers count as enabled unless they override isEnabled, and
 * resolvers() returns the project's registered extensions sorted by ascending order.
 */
package com.telsaria.ampsbb.properties.resolver

import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface PropertyResolverEp {
    fun isEnabled(module: Module?) = true

    fun findProperties(module: Module?, key: String): List<SpringProperty>

    fun properties(module: Module?): List<SpringProperty>

    val order: Int

    companion object {
        val EP = ExtensionPointName<PropertyResolverEp>("com.telsaria.ampsbb.propertyResolver")

        fun resolvers(project: Project) =
                EP.getExtensions(project)
                        .toList()
                        .sortedBy { it.order }
    }
}
