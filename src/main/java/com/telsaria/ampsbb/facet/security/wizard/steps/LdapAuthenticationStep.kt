/*
 * Hosts the LDAP authentication configurable as a wizard step. The provider is looked up for the
 * project, and its configurable is created from a security context tied to
 * LdapAuthenticationModel. The configurable is registered with Disposer under this step, so it is
 * disposed together with the step. Validation and preferred focus come from the configurable.
 * Committing runs cleanupModel first and then hands the configurable's model to addSecurityModel.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampsbb.facet.security.dialog.providers.LdapAuthenticationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import java.awt.Dimension
import javax.swing.JComponent

open class LdapAuthenticationStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard),
    AuthorizationStep {
    private val provider = SecurityConfigurationProvider.provider(project, LdapAuthenticationProvider::class.java)
    private val configurable = provider.configurable(buildSecurityContext(provider, LdapAuthenticationModel::class.java))
        .also { Disposer.register(this, it) }

    private val panel = configurable.createComponent().apply {
        // Fixes the preferred size of the configurable's component at 900 by 750 pixels.
        preferredSize = Dimension(900, 750)
    }

    override fun getComponent(): JComponent = panel

    override val caption get() = SpringSecurityBundle.message("security.wizard.ldap.step")

    override val helpID: String get() = SpringHelpConstants.SpringDoc.ldapAuthentication

    /**
     * Validation is delegated to the configurable rather than to the Swing component held in
     * panel.
     */
    override fun validateAll(): List<ValidationInfo> = configurable.validateAll()

    override fun _commit(finishChosen: Boolean) {
        cleanupModel()
        addSecurityModel(configurable.model)
    }
    
    override fun getPreferredFocusedComponent() = configurable.panel.preferredFocusedComponent
}
