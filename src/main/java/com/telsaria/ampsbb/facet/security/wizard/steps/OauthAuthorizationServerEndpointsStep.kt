/*
 * Shows a wizard step where the user edits the URIs of an OAuth authorization server model, one
 * URL field per endpoint, with the logout, client registration and user info endpoints under a
 * separate OpenID group. Each field is bound to a property of `model.endpoint`. `_commit` calls
 * `panel.apply()` to write the field texts back into that endpoint object. `validateAll` and focus
 * handling are passed straight to the same panel, so the panel is the only place that holds field
 * state between display and commit.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampsbb.delegate.ui.wrapWithScrollPane
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.msg.SpringSecurityBundle.title
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel.Endpoint
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.telsaria.ampsbb.ui.withEmptyText
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.ui.JBUI
import com.telsaria.ampsbb.util.panelWithValidators
import javax.swing.JComponent

class OauthAuthorizationServerEndpointsStep(
        wizard: SecurityConfigurationWizard
) : SecurityWizardStep(wizard), AuthorizationStep {
    override val caption: String
            get() = SpringSecurityBundle.message("security.wizard.authentication.oauthAuthorizationServerEndpoints.title")

    /**
     * The help topic comes from the JWT entry of the documentation constants, not from one
     * specific to this step.
     */
    override val helpID: String
        get() = SpringHelpConstants.SpringDoc.jwt

    /**
     * Reuses the first `OauthAuthorizationServerModel` already in the wizard's security models, so
     * edits made here change that shared instance. If the list holds none, a new standalone model
     * is used instead.
     */
    private val model= wizard.model.securityModels.filterIsInstance<OauthAuthorizationServerModel>().firstOrNull()
            ?: OauthAuthorizationServerModel()


    /**
     * The step itself is cast to `Disposable` and passed as the parent for the panel's validators.
     * It must be built after `model` is set, because the bindings read `model.endpoint` while the
     * panel is created.
     */
    private val panel: DialogPanel = panelWithValidators(this as Disposable) {
        // Default endpoint values are shown as placeholder text in the empty fields
        val default = Endpoint.DEFAULT

        // Every row follows the same pattern: `bindText` links the field to one endpoint property,
        // so `apply` copies the field text into it. If a field is left blank, the property gets an
        // empty string; the default only shows as placeholder text and is never written.
        row(title("security.authorization.server.endpoint.authorizationUri")) {
            // Each row makes its own `UrlBrowseTextField` for the wizard's project, so the fields
            // share no state.
            cell(UrlBrowseTextField(project))
                    .bindText(model.endpoint::authorizationUri)
                    .withTooltip(message("security.authorization.server.endpoint.authorizationUri.tooltip"))
                    .withEmptyText(default.authorizationUri)
                    .align(AlignX.FILL)
        }


        row(title("security.authorization.server.endpoint.jwkSetUri")) {
            cell(UrlBrowseTextField(project))
                .bindText(model.endpoint::jwkSetUri)
                .withTooltip(message("security.authorization.server.endpoint.jwkSetUri.tooltip"))
                .withEmptyText(default.jwkSetUri)
                .align(AlignX.FILL)
        }



        row(title("security.authorization.server.endpoint.tokenUri")) {
            cell(UrlBrowseTextField(project))
                .bindText(model.endpoint::tokenUri)
                .withTooltip(message("security.authorization.server.endpoint.tokenUri.tooltip"))
                .withEmptyText(default.tokenUri)
                .align(AlignX.FILL)
        }



        row(title("security.authorization.server.endpoint.tokenRevocationUri")) {
            cell(UrlBrowseTextField(project))
                .bindText(model.endpoint::tokenRevocationUri)
                .withTooltip(message("security.authorization.server.endpoint.tokenRevocationUri.tooltip"))
                .withEmptyText(default.tokenRevocationUri)
                .align(AlignX.FILL)
        }



        row(title("security.authorization.server.endpoint.tokenIntrospectionUri")) {
            cell(UrlBrowseTextField(project))
                .bindText(model.endpoint::tokenIntrospectionUri)
                .withTooltip(message("security.authorization.server.endpoint.tokenIntrospectionUri.tooltip"))
                .withEmptyText(default.tokenIntrospectionUri)
                .align(AlignX.FILL)
        }



        row(title("security.authorization.server.endpoint.deviceAuthorizationUri")) {
            cell(UrlBrowseTextField(project))
                .bindText(model.endpoint::deviceAuthorizationUri)
                .withTooltip(message("security.authorization.server.endpoint.deviceAuthorizationUri.tooltip"))
                .withEmptyText(default.deviceAuthorizationUri)
                .align(AlignX.FILL)
        }



        row(title( "security.authorization.server.endpoint.deviceVerificationUri")) {
            cell(UrlBrowseTextField(project))
                .bindText(model.endpoint::deviceVerificationUri)
                .withTooltip(message("security.authorization.server.endpoint.deviceVerificationUri.tooltip"))
                .withEmptyText(default.deviceVerificationUri)
                .align(AlignX.FILL)
        }



        // Passing `false` for the group's indent flag keeps these OpenID rows aligned with the
        // rows above, while the title still marks them as a separate section.
        group(title("security.authorization.server.endpoint.openId"), false) {
            row(title("security.authorization.server.endpoint.logoutUri")) {
                cell(UrlBrowseTextField(project))
                    .bindText(model.endpoint::logoutUri)
                    .withTooltip(message("security.authorization.server.endpoint.logoutUri.tooltip"))
                    .withEmptyText(default.logoutUri)
                    .align(AlignX.FILL)
            }


            row(title("security.authorization.server.endpoint.clientRegistrationUri")) {
                cell(UrlBrowseTextField(project))
                    .bindText(model.endpoint::clientRegistrationUri)
                    .withTooltip(message("security.authorization.server.endpoint.clientRegistrationUri.tooltip"))
                    .withEmptyText(default.clientRegistrationUri)
                    .align(AlignX.FILL)
            }



            row(title("security.authorization.server.endpoint.userInfoUri")) {
                cell(UrlBrowseTextField(project))
                    .bindText(model.endpoint::userInfoUri)
                    .withTooltip(message("security.authorization.server.endpoint.userInfoUri.tooltip"))
                    .withEmptyText(default.userInfoUri)
                    .align(AlignX.FILL)
            }
        }

    }

    /**
     * Returns whatever the panel's registered validators report; an empty list means this step has
     * no errors.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * Wraps the panel in a borderless scroll pane, so the long column of fields can scroll inside
     * the wizard page without adding an extra frame.
     */
    override fun getComponent(): JComponent =
        panel.wrapWithScrollPane(border = JBUI.Borders.empty())

    /**
     * `finishChosen` is not read: every bound field is written into `model.endpoint` on each
     * commit, whichever wizard button triggered it.
     */
    override fun _commit(finishChosen: Boolean) {
        panel.apply()
    }

    /**
     * Focus goes to whatever component the panel marks as preferred, or to none if it returns
     * null.
     */
    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent
}
