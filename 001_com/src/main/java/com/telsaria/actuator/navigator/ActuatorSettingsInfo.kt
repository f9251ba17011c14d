package com.telsaria.actuator.navigator

import com.telsaria.ampintellij.properties.PropertySource

/**
 * Holds the result of one module scan; an empty source list means no "management.endpoint"
 * property was found.
 */
data class ActuatorSettingsInfo(
        val hasActuatorsDependency: Boolean,
        val configuredPropertySources: List<PropertySource>
)
