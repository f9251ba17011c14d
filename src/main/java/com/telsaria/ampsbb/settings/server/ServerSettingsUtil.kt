/*
 * Shows a modal dialog for editing a module's server settings, then applies the result. Also
 * converts between ServerSettingsModel and the dialog's view model. The dialog is seeded from
 * buildServerSettingsModel through toViewModel. On OK, the edited view model is mapped back
 * through toServerSettingsModel and committed inside a write command action. Cancelling returns
 * without any change.
 */
package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.server.ServerSettingsConfigurable
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.ui.components.dialog
import com.telsaria.ampsbb.structure.configuration.server.Selection
import com.intellij.util.text.nullize

object ServerSettingsUtil {

    fun showServerSettingsDialog(module: Module, propertySource: PropertySource? = null) {
        val project = module.project
        val manager = ServerSettingsManager.getInstance(project)


        val configurable = manager.serverSettingsConfigurable(
            module, propertySource
        )

        val isOk = dialog(
            title = SpringBundle.message("server.settings"),
            panel = configurable.createComponent(),
            resizable = true,
            project = project,
            focusedComponent = null
        ).showAndGet()

        if (!isOk) {
            return
        }

        // Converted before the write command, so the dialog's edits are fixed before
        // commitServerSetting runs.
        val settingToApply = configurable.getResultModel().toServerSettingsModel()
        WriteCommandAction.runWriteCommandAction(project) {
            manager.commitServerSetting(settingToApply, module, propertySource)
        }
    }
}

fun ServerSettingsManager.serverSettingsConfigurable(
    module: Module,
    propertySource: PropertySource? = null
): ServerSettingsConfigurable {
    val model = buildServerSettingsModel(module, propertySource)
    return ServerSettingsConfigurable(model.toViewModel(), module)
}

/**
 * A blank or whitespace-only context path becomes null; the selection must be non-null or the !!
 * throws.
 */
fun ServerSettingsConfigurable.Model.toServerSettingsModel(): ServerSettingsModel {
    return ServerSettingsModel(
        // 8080 is the default port, so it is not written explicitly
        port = port.takeIf { it != 8080 },
        contextPath = contextPath.nullize(true),
        serverType = serverSelection.selected!!,
        propertySource = propertySource
    )
}

/**
 * A null context path becomes "" for the text field, which toServerSettingsModel maps back to
 * null; every ServerType is offered.
 */
fun ServerSettingsModel.toViewModel(): ServerSettingsConfigurable.Model {
    return ServerSettingsConfigurable.Model(
        serverSelection = Selection(this.serverType, ServerType.values()),
        port = this.port,
        contextPath = this.contextPath ?: "",
        propertySource
    )
}
