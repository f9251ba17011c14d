/*
 * Contributes a "Security" category holding a single action. Each getActions call creates a new
 * NewSecurityConfigurationAction, so no action instance is shared between calls.
 */
package com.telsaria.ampsbb.structure.configuration.configure.popup.units

import com.telsaria.ampsbb.structure.configuration.configure.popup.ConfigurationContributor
import com.telsaria.ampsbb.structure.configuration.security.NewSecurityConfigurationAction
import com.intellij.openapi.actionSystem.AnAction

class SecurityConfigurationContributor : ConfigurationContributor {
    override val category: String = "Security"

    override fun getActions(): Collection<AnAction> {
        return listOf(
            NewSecurityConfigurationAction()
        )
    }

}
