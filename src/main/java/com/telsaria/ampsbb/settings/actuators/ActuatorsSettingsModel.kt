/*
 * Actuator settings state: the configured endpoints and a mutable flag for whether endpoints are
 * enabled by default.
 */
package com.telsaria.ampsbb.settings.actuators

data class ActuatorsSettingsModel(
    val endpoints: List<ConfiguredEndpoint>,
    var enabledByDefault: Boolean,
)
