@file:JvmName("ServerSettingsUtilKt")

package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.structure.configuration.server.Selection
import com.telsaria.ampsbb.structure.configuration.server.ServerSettingsConfigurable
import com.intellij.openapi.module.Module
import com.intellij.util.text.nullize

fun ServerSettingsManager.serverSettingsConfigurable(
    module: Module,
    propertySource: PropertySource? = null
): ServerSettingsConfigurable {
    val model = buildServerSettingsModel(module, propertySource)
    return ServerSettingsConfigurable(model.toViewModel(), module)
}

fun ServerSettingsConfigurable.Model.toServerSettingsModel(): ServerSettingsModel {
    return ServerSettingsModel(
        // 8080 is the default port, so it is not written explicitly
        port = port.takeIf { it != 8080 },
        contextPath = contextPath.nullize(true),
        serverType = serverSelection.selected!!,
        propertySource = propertySource
    )
}

fun ServerSettingsModel.toViewModel(): ServerSettingsConfigurable.Model {
    return ServerSettingsConfigurable.Model(
        serverSelection = Selection(this.serverType, ServerType.values()),
        port = this.port,
        contextPath = this.contextPath ?: "",
        propertySource
    )
}
