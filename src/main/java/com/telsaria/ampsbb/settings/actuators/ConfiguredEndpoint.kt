/*
 * One endpoint's settings; jmx and web are mutable so each exposure can change in place.
 */
package com.telsaria.ampsbb.settings.actuators

data class ConfiguredEndpoint(
    val id: String,
    val title: String,
    var jmx: EndpointExposure,
    var web: EndpointExposure
)
