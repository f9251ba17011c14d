/*
 * Wraps the authorize-requests configurable in a wizard step. The provider is looked up for the
 * project, and its configurable is built from a security context tied to AuthorizeRequestsModel.
 * The configurable's component is placed in a validating panel that fills the row width.
 * Validation runs through that panel, and committing hands the configurable's model to
 * addSecurityModel.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampsbb.facet.security.dialog.providers.AuthorizeRequestsProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.util.panelWithValidators
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import javax.swing.JComponent

class AuthorizeRulesStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard) {
    private val provider = SecurityConfigurationProvider.provider(project, AuthorizeRequestsProvider::class.java)
    /**
     * Built once at construction, so the same configurable instance supplies the model read at
     * commit time.
     */
    private val configurable = provider.configurable(buildSecurityContext(provider, AuthorizeRequestsModel::class.java))

    private val panel = panelWithValidators {
        row {
            cell(configurable.createComponent())
                .align(AlignX.FILL)
        }
    }

    override fun getComponent(): JComponent = panel
    
    override val caption: String get() = SpringSecurityBundle.message("security.wizard.authorization.matchers")

    override val helpID: String get() = SpringHelpConstants.SpringDoc.authorizeRequests

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * No cleanupModel call comes before adding the model here, and finishChosen is ignored.
     */
    override fun _commit(finishChosen: Boolean) {
        addSecurityModel(configurable.model)
    }

    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent

    /**
     * Each entry is a callback taking the configurable's view model, and the whole collection is
     * passed to the master-details part unchanged.
     */
    fun reinitConfigurable(configurables: Collection<(com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable.ViewModel) -> Unit>) {
        configurable.reinitMasterDetails(configurables)
    }
}
