@file:JvmName("ActuatorsSettingsSectionFactoryKt")

package com.telsaria.ampsbb.settings.actuators

/**
 * Maps true to ENABLED and false to DISABLED; this mapping never yields NA.
 */
internal fun Boolean.toEndpointExposure(): EndpointExposure {
    return if (this) {
        EndpointExposure.ENABLED
    } else {
        EndpointExposure.DISABLED
    }
}
