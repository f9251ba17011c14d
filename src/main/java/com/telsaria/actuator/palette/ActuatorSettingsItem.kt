/*
 * Defines a palette item captioned Actuators with the actuator icon. Triggering it opens the
 * actuator configuration dialog for the module that owns the file.
 */
package com.telsaria.actuator.palette

import com.telsaria.actuator.navigator.ConfigureActuatorsDialog
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import javax.swing.Icon

class ActuatorSettingsItem : Item("Application Settings") {

    override fun getCaption(): String = "Actuators"

    override fun getIcon(): Icon = SpringIcons.Configurations.actuatorIcon

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // A file outside any module has no module, so the action silently does nothing.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return
        ConfigureActuatorsDialog(module).show()
    }
}
