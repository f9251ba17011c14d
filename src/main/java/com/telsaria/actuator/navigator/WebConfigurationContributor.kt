/*
 * Supplies a ConfigurationContributor for the "Web" category whose action list always holds
 * exactly two actions, a server-configuration action followed by an actuator-configuration action.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampsbb.structure.configuration.configure.popup.ConfigurationContributor
import com.telsaria.ampsbb.structure.configuration.server.CreateServerConfigurationAction
import com.intellij.openapi.actionSystem.AnAction

class WebConfigurationContributor : ConfigurationContributor {

    override val category: String = "Web"

    /**
     * Each call builds fresh action instances instead of sharing them.
     */
    override fun getActions(): Collection<AnAction> = listOf(
                CreateServerConfigurationAction(),
                CreateActuatorConfigurationAction()
        )
}
