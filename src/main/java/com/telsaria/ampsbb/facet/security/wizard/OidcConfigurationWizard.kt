/*
 * Shows a one-step wizard for OIDC authentication, with its width fixed at 600. The help ID comes
 * from whichever step is current.
 */
package com.telsaria.ampsbb.facet.security.wizard

import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.wizard.steps.OidcAuthenticationStep
import java.awt.Dimension

class OidcConfigurationWizard(context: SecurityConfigurationContext,
                              initModel: ((SpringSecurityConfigurationModel) -> Unit)? = null)
    : SecurityConfigurationWizard(context, initModel) {

    init {
        contentPane.size = Dimension(600, -1)
    }

    /**
     * The cast expects each step to be a `SecurityWizardStep`; the only step added here is the
     * OIDC step.
     */
    override fun getHelpID() = (steps[currentStep] as SecurityWizardStep).helpID

    override fun createInitSteps() {
        addStep(oidcAuthenticationStep())
    }

    protected fun oidcAuthenticationStep() = OidcAuthenticationStep(this)
}
