/*
 * Exposure states for an endpoint channel; the Boolean conversion produces only ENABLED or
 * DISABLED.
 */
package com.telsaria.ampsbb.settings.actuators

enum class EndpointExposure {
    ENABLED, DISABLED, NA
}
