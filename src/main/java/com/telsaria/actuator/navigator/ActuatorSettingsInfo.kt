/*
 * Gathers each module's actuator state: whether it has the actuator dependency, and which property
 * sources set "management.endpoint" keys. The section tree and the configuration actions read this
 * state.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.properties.util.findPropertySourcesContainingPropertyWithPrefix
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

data class ActuatorSettingsInfo(
        val hasActuatorsDependency: Boolean,
        val configuredPropertySources: List<PropertySource>
)

fun Module.getActuatorSettingsInfo(viewSettings: ViewSettings): ActuatorSettingsInfo {
    return ActuatorSettingsInfo(hasActuatorDependency(), collectPropertySourcesWithActuatorSettings(viewSettings))
}

/**
 * This overload never searches property sources, so configuredPropertySources is always empty
 * here.
 */
fun Module.getActuatorSettingsInfo(): ActuatorSettingsInfo {
    return ActuatorSettingsInfo(hasActuatorDependency(), emptyList())
}

fun Project.collectActuatorSettings(viewSettings: ViewSettings): Map<Module, ActuatorSettingsInfo> {
    // Only production modules are included. Each is mapped to its full info, including the
    // property source search.
    return ModuleProvider.getInstance(this).productionModules.associateWith { it.getActuatorSettingsInfo(viewSettings) }
}

fun Module.hasActuatorDependency(): Boolean {
    return hasDependency(CandidateDependencies.Spring.actuator)
}

/**
 * Searches the module for property sources with any key under "management.endpoint".
 * WithoutFiltering is passed, so no filtering is applied to the search.
 */
private fun Module.collectPropertySourcesWithActuatorSettings(viewSettings: ViewSettings): List<PropertySource> {
    return findPropertySourcesContainingPropertyWithPrefix("management.endpoint", WithoutFiltering.INSTANCE)
}
