/*
 * Holds one module's port, context path, server type and their property source.
 */
package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.properties.PropertySource

data class ServerSettingsModel(
    val port: Int?,
    val contextPath: String?,
    val serverType: ServerType = ServerType.Tomcat,
    val propertySource: PropertySource? = null
)
