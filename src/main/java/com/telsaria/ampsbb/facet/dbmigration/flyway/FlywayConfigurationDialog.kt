/*
 * Wraps a Flyway configuration view, with its baseline settings shown, in a titled dialog whose
 * model reads the view's current values.
 */
package com.telsaria.ampsbb.facet.dbmigration.flyway

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.module.Module
import javax.swing.JComponent

class FlywayConfigurationDialog(module: Module) : HDialogWrapper(module.project) {
    private val panel: FlywayConfigurationView = createFlywayConfigurationView(module)

    /**
     * This block comes after the panel property, so panel is already assigned when super.init()
     * can ask createCenterPanel for it.
     */
    init {
        super.init()
        title = "Flyway Configuration"
    }

    val model: FlywayConfigurationModel
        get() = panel.model

    private fun createFlywayConfigurationView(module: Module) =
            FlywayConfigurationView(module, showBaselineSettings = true)

    override fun createCenterPanel(): JComponent = panel.createComponent()
}
