/*
 * Looks up Spring properties for a module in the sources PropertiesManager loads, keeping only
 * those tied to a PSI element and grouping them by key. Both lookups return an empty list for a
 * null module.
 */
package com.telsaria.ampsbb.properties.resolver

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class ApplicationPropertyResolverImpl(val project: Project) : PropertyResolverEp {
    /**
     * Resolvers are sorted by this value in ascending order.
     */
    override val order: Int
        get() = 50

    override fun findProperties(module: Module?, key: String): List<SpringProperty> {
        return if (module == null) {
            emptyList()
        } else {
            searchProperties(module)[key] ?: emptyList()
        }
    }

    /**
     * Sources are reloaded on each call; groupBy keeps source order within a key, so the last list
     * element comes from the last source that defines it.
     */
    private fun searchProperties(module: Module): Map<String, List<SpringProperty>> {
        return PropertiesManager.getInstance(project)
                .loadPropertySources(module, true)
                .flatMap { source -> source.properties.filter { it.psiElement != null } }
                .groupBy { it.key }
                .toMap()
    }

    override fun properties(module: Module?): List<SpringProperty> {
        return if (module != null) {
            // for each key, the property from the last loaded source is taken
            searchProperties(module)
                    .map { it.value.last() }
        } else {
            emptyList()
        }
    }

    override fun isEnabled(module: Module?): Boolean {
        return super.isEnabled(module)
    }
}
