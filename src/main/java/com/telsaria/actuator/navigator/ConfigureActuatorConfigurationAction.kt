/*
 * Action that shows only on the Actuators section node and applies only to modules that already
 * have the actuator dependency.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.intellij.openapi.actionSystem.AnActionEvent

class ConfigureActuatorConfigurationAction : AbstractActuatorConfigurationAction() {

    override fun isEnabledActionInMultiModuleApplication(actuatorSettings: ActuatorSettingsInfo): Boolean {
        return actuatorSettings.hasActuatorsDependency
    }

    override fun update(e: AnActionEvent) {
        val node = e.getData(StructureKeys.STRUCTURE_NODE)
        // If no node is selected, the action is hidden as well as disabled.
        e.presentation.isEnabledAndVisible = node is ActuatorConfigurationSection
    }
}
