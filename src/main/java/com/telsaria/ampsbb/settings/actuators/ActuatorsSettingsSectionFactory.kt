/*
 * Registers an "Actuators" settings section, builds a new one per module, and maps Boolean flags
 * onto endpoint exposure.
 */
package com.telsaria.ampsbb.settings.actuators

import com.telsaria.ampsbb.settings.SettingsSectionFactory
import com.intellij.openapi.module.Module

class ActuatorsSettingsSectionFactory : SettingsSectionFactory {
    override val title: String = "Actuators"
    override fun createSection(module: Module): ActuatorSettingsSection {
        return ActuatorSettingsSection(module)
    }
}

/**
 * True maps to ENABLED and false to DISABLED, so this conversion never yields NA.
 */
internal fun Boolean.toEndpointExposure(): EndpointExposure {
    return if (this) {
        EndpointExposure.ENABLED
    } else {
        EndpointExposure.DISABLED
    }
}
