/*
 * Dialog that shows a module's actuator settings panel and writes the edits back when OK is
 * pressed.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.settings.actuators.ActuatorSettingsSection
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.util.ui.JBDimension
import java.awt.Dimension
import javax.swing.JComponent

class ConfigureActuatorsDialog(module: Module) : HDialogWrapper(module.project) {

    private val panel = ActuatorSettingsSection(module, true)

    /**
     * The panel field is declared above this block, so it is initialised before init() runs. That
     * matters because init() builds the UI through createCenterPanel, which reads it.
     */
    init {
        init()
        title = "Actuator Configuration"
    }

    override fun createCenterPanel(): JComponent {
        val centerPanel = panel.panel
        centerPanel.preferredSize = JBDimension(500, 700)
        return centerPanel
    }

    override fun getInitialSize(): Dimension {
        return JBDimension(500, 700)
    }

    override fun doOKAction() {
        // Committing inside a write command lets the settings change the project's files. It runs
        // before super closes the dialog.
        WriteCommandAction.runWriteCommandAction(project) { panel.commit() }
        super.doOKAction()
    }
}
