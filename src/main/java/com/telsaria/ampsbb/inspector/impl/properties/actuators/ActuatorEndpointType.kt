/*
 * Names the two exposure channels and derives their include and exclude keys from the constant
 * name, e.g. management.endpoints.jmx.exposure.exclude.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators

enum class ActuatorEndpointType {
    web,
    jmx;

    val defaultIncluded by lazy {
        if (this == web) listOf("health")
        else listOf("*")
    }

    val includeProperty: String
        get() = "management.endpoints.$this.exposure.include"

    val excludeProperty: String
        get() = "management.endpoints.$this.exposure.exclude"
}
