/*
 * Builds the wizard step that configures an OAuth authorization server. Instead of asking the
 * provider for a configurable, it constructs OauthAuthorizationServerConfigurable directly and
 * uses the provider only for its service presentation. The configurable is seeded with any
 * matching model already present in the wizard and registered with Disposer under this step. Its
 * panel is shown inside a borderless scroll pane, and committing runs cleanupModel before handing
 * the configurable's model to addSecurityModel.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampsbb.delegate.ui.wrapWithScrollPane
import com.telsaria.ampsbb.facet.security.dialog.configurables.OauthAuthorizationServerConfigurable
import com.telsaria.ampsbb.facet.security.dialog.providers.OauthAuthorizationServerConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

open class OauthAuthorizationServerStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard),
    AuthorizationStep {

    /**
     * Holds the first OauthAuthorizationServerModel already among the wizard's security models, or
     * null when there is none. It becomes the context's initial model.
     */
    private val initialModel = wizard.model.securityModels.filterIsInstance<OauthAuthorizationServerModel>().firstOrNull()

    private val provider = SecurityConfigurationProvider.provider(project, OauthAuthorizationServerConfigurationProvider::class.java)


    /**
     * The context carries the project, the wizard's module, a null third argument, the
     * new-configuration scope and the initial model found above.
     */
    val configurable = OauthAuthorizationServerConfigurable(
        SecurityConfigurationContext(
            project,
            wizard.module,
            null,
            ConfigurationPresentation.Scope.NEW_CONFIGURATION,
            initialModel
        ),
        provider.servicePresentation
    ).apply { Disposer.register(this@OauthAuthorizationServerStep, this) }

    private val panel = configurable.panel()

    /**
     * The scroll wrapping runs on every getComponent call, not once at construction.
     */
    override fun getComponent(): JComponent = panel.wrapWithScrollPane(border = JBUI.Borders.empty())

    override val caption: String get() =
        SpringSecurityBundle.message("security.wizard.authentication.oauthAuthorizationServer.title")

    override val helpID: String get() = SpringHelpConstants.SpringDoc.jwt

    override fun validateAll(): List<ValidationInfo> = configurable.validateAll()

    override fun _commit(finishChosen: Boolean) {
        cleanupModel()
        addSecurityModel(configurable.model)
    }

    /**
     * Focus is requested from the inner panel, not from the scroll wrapper.
     */
    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent
}
