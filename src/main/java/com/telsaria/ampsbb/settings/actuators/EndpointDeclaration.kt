/*
 * Static description of an endpoint; unless overridden, it is enabled by default, JMX-applicable
 * and has no conditional class name.
 */
package com.telsaria.ampsbb.settings.actuators

data class EndpointDeclaration(
    val id: String,
    val title: String,
    val presentConditionallyOnFqnExists: String? = null,
    val enabledByDefault: Boolean = true,
    val jmxApplicable: Boolean = true
)
