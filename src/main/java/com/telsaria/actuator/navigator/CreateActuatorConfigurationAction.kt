/*
 * Action whose label comes from the message bundle and that targets modules still lacking the
 * actuator dependency.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampsbb.msg.SpringBundle

class CreateActuatorConfigurationAction: AbstractActuatorConfigurationAction() {

    init {
        templatePresentation.text = SpringBundle.message("actuators.configuration")
    }

    override fun isEnabledActionInMultiModuleApplication(actuatorSettings: ActuatorSettingsInfo): Boolean {
        // This is the exact opposite of the check in ConfigureActuatorConfigurationAction.
        return !actuatorSettings.hasActuatorsDependency
    }
}
