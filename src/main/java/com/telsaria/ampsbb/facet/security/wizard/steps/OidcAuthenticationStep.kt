/*
 * Collects OAuth 2.0 / OIDC client settings in a security configuration wizard step and turns them
 * into an OauthProviderModel on commit. Each value is a graph property, seeded from the first
 * existing OauthProviderModel in the wizard model or from defaults. The provider combo box decides
 * which rows are shown, and it also sets the scope and issuer placeholders. Edits to the Keycloak
 * base URI and realm, or to the Cognito region and user pool, rebuild the shared issuer URI
 * property. _commit calls cleanupModel and then adds the new models.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.msg.SpringSecurityBundle.title
import com.telsaria.ampsbb.security.CustomRoleMapperModel
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.telsaria.ampsbb.security.oauth.OauthProviderModel
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import javax.swing.JComponent

class OidcAuthenticationStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard), AuthorizationStep {

    /**
     * Only the first OauthProviderModel is reused. When there is none this is null, so provider
     * falls back to KEYCLOAK and every text value starts empty.
     */
    private val initialModel = wizard.model.securityModels.filterIsInstance<OauthProviderModel>().firstOrNull()

    private val provider = graph.lazyProperty {
        initialModel?.provider ?: OauthProvider.KEYCLOAK
    }

    private val providerName = graph.lazyProperty {
        initialModel?.providerName ?: ""
    }

    /**
     * Base URI, realm, region and user pool are never seeded from initialModel. A reopened step
     * shows them empty and keeps the stored issuer URI until one of them is edited.
     */
    private val baseUri = graph.lazyProperty {
        ""
    }.apply {
        afterChange {
            updateIssuerUri()
        }
    }

    private val realm = graph.lazyProperty {
        ""
    }.apply {
        afterChange {
            updateIssuerUri()
        }
    }

    /**
     * Region and user pool write the same issuerUri property as the Keycloak fields, so whichever
     * group was edited last sets the value.
     */
    private val awsRegion = graph.lazyProperty {
        ""
    }.apply {
        afterChange {
            updateAwsIssuerUri()
        }
    }

    private val awsUserPool = graph.lazyProperty {
        ""
    }.apply {
        afterChange {
            updateAwsIssuerUri()
        }
    }

    private val clientId = graph.lazyProperty {
        initialModel?.clientId ?: ""
    }

    private val issuerUri = graph.lazyProperty {
        initialModel?.issuerUri ?: ""
    }

    private val clientSecret = graph.lazyProperty {
        initialModel?.clientSecret ?: ""
    }

    private val scope = graph.lazyProperty {
        initialModel?.scope ?: ""
    }

    /**
     * These fields are held as members so updateEmptyProviderSpecificEmptyTexts can set their
     * placeholder text outside the panel builder.
     */
    private val scopesField = JBTextField()
    private val issuerUriField = JBTextField()

    val panel = panelWithValidators(this) {

        // Runs once while the panel is built, so the placeholders match the initial provider
        // before any selection event. updateIssuerUri does nothing here because base URI and realm
        // both start blank.
        updateEmptyProviderSpecificEmptyTexts(provider.get())
        updateIssuerUri()

        row(title("oauth.provider.title")) {
            comboBox(EnumComboBoxModel(OauthProvider::class.java), OauthProviderRenderer())
                    .bindItem(provider)
                    .withTooltip(message("oauth.provider.tooltip"))
                    .withComment(message("oauth.provider.comment"))
                    .applyToComponent {
                        addItemListener {
                            // Reads the new item from the event source and casts it to ComboBox to
                            // get the provider that was just selected.
                            val item = (it.itemSelectable as ComboBox<OauthProvider>).item
                            updateEmptyProviderSpecificEmptyTexts(item)
                        }
                    }
                    .align(AlignX.FILL)
                    .mandatory()
        }

        // Shown only for CUSTOM. Its value becomes the model name in _commit.
        row(title("oauth.registration.provider-name.title")) {
            (textField()
                    .bindText(providerName)
                    .withTooltip(message("oauth.registration.provider-name.tooltip"))
                    .withComment(message("oauth.registration.provider-name.comment"))
                    .align(AlignX.FILL)).mandatory()
        }.visibleFor(OauthProvider.CUSTOM)

        row(title("oauth.registration.base-uri.title")) {
            textField()
                .bindText(baseUri)
                .withTooltip(message("oauth.registration.base-uri.tooltip"))
                .withComment(message("oauth.registration.base-uri.comment"))
                .align(AlignX.FILL)
        }.visibleFor(OauthProvider.KEYCLOAK)

        row(title("oauth.registration.realm.title")) {
            textField()
                .bindText(realm)
                .withTooltip(message("oauth.registration.realm.tooltip"))
                .withComment(message("oauth.registration.realm.comment"))
                .align(AlignX.FILL)
        }.visibleFor(OauthProvider.KEYCLOAK)

        row(title("oauth.registration.aws-region.title")) {
            textField()
                .bindText(awsRegion)
                .withTooltip(message("oauth.registration.aws-region.tooltip"))
                .withComment(message("oauth.registration.aws-region.comment"))
                .align(AlignX.FILL)
        }.visibleFor(OauthProvider.AWS_COGNITO)

        row(title("oauth.registration.aws-user-pool.title")) {
            textField()
                .bindText(awsUserPool)
                .withTooltip(message("oauth.registration.aws-user-pool.tooltip"))
                .withComment(message("oauth.registration.aws-user-pool.tooltip"))
                .align(AlignX.FILL)
        }.visibleFor(OauthProvider.AWS_COGNITO)

        row(title("oauth.registration.client-id.title")) {
            (textField()
                    .bindText(clientId)
                    .withTooltip(message("oauth.registration.client-id.tooltip"))
                    .withComment(message("oauth.registration.client-id.tooltip"))).mandatory().align(AlignX.FILL)
        }

        // The issuer URI is committed even when this row is hidden for the selected provider.
        row(title("oauth.provider.issuer-uri.title")) {
            (cell(issuerUriField)
                    .bindText(issuerUri)
                    .withTooltip(message("oauth.provider.issuer-uri.tooltip"))
                    .withComment(message("oauth.provider.issuer-uri.comment"))).mandatory().align(AlignX.FILL)
        }.visibleFor(OauthProvider.KEYCLOAK, OauthProvider.AWS_COGNITO, OauthProvider.OKTA, OauthProvider.CUSTOM)

        row(title("oauth.registration.client-secret.title")) {
            (textField()
                    .bindText(clientSecret)
                    .withTooltip(message("oauth.registration.client-secret.tooltip"))
                    .withComment(message("oauth.registration.client-secret.tooltip"))).mandatory().align(AlignX.FILL)
        }

        // For providers that are not predefined, a provider switch can overwrite this field's
        // value with the default scope.
        row(title("oauth.registration.scope.title")) {
            cell(scopesField)
                .bindText(scope)
                .withTooltip(message("oauth.registration.scope.tooltip"))
                .withComment(message("oauth.registration.scope.tooltip"))
                .align(AlignX.FILL)
        }
    }

    override fun getComponent(): JComponent = panel
    override val caption get() = "OAuth 2.0 / OIDC Authentication (stateful)"
    /**
     * Validation is handed to the panel's validators, which include the rows marked mandatory.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()
    override val helpID: String get() = SpringHelpConstants.SpringDoc.oauth
    override fun getPreferredFocusedComponent() = panel.preferredFocusedComponent

    override fun _commit(finishChosen: Boolean) {
        cleanupModel()
        // For CUSTOM the typed provider name is used, for example "myidp". Otherwise the enum name
        // is used, for example "KEYCLOAK". The same name fills both name arguments below.
        val name = if (OauthProvider.CUSTOM == this.provider.get()) providerName.get() else this.provider.get().name
        val provider = this.provider.get()
        val oauthModel = OauthProviderModel(
            name,
            provider,
            name,
            clientId.get(),
            clientSecret.get(),
            scope = scope.get(),
            issuerUri = issuerUri.get(),
        )
        addSecurityModel(oauthModel)
        // The CustomRoleMapperModel is added only when the configuration context has classInfo.
        if (wizard.model.configurationContext.classInfo != null) {
            addSecurityModel(CustomRoleMapperModel())
        }
    }

    /**
     * For providers that are not predefined, the default scope is written into the scope property,
     * replacing any text the user entered. Predefined providers only get it as placeholder text.
     * The issuer placeholder is cleared when no default model exists.
     */
    private fun updateEmptyProviderSpecificEmptyTexts(provider: OauthProvider) {
        val defaultProvider = DefaultOauthProviderModels.getDefaultModel(provider)

        if (!provider.isPredefined()) {
            scope.set(defaultProvider?.scope ?: "")
        } else {
            scopesField.emptyText.text = defaultProvider?.scope ?: ""
        }

        issuerUriField.emptyText.text = defaultProvider?.issuerUri ?: ""
    }

    private fun updateIssuerUri() {
        // Returns only when both values are blank, so one filled value is enough to rebuild the
        // URI. Trailing slashes are trimmed: base "B/" and realm "R/" give "B/realms/R", and a
        // realm alone gives "/realms/R".
        if (baseUri.get().isBlank() && realm.get().isBlank()) return
        issuerUri.set("${baseUri.get().removeSuffix("/")}/realms/${realm.get().removeSuffix("/")}")
    }

    private fun updateAwsIssuerUri() {
        // With region "R" and pool "P" the host becomes cognito-idp.R.amazonaws.com and the path
        // becomes "/P". If only the region is filled, the URI ends with a bare slash.
        if (awsRegion.get().isBlank() && awsUserPool.get().isBlank()) return
        issuerUri.set("https://cognito-idp.${awsRegion.get()}.amazonaws.com/${awsUserPool.get()}")
    }

    /**
     * A row built with this is visible only while the currently selected provider is one of those
     * listed.
     */
    private fun Row.visibleFor(vararg providers: OauthProvider): Row = apply { visibleAt { providers.contains(provider.get()) } }

    /**
     * This is the inverse of visibleFor: the row is visible for every provider except those
     * listed.
     */
    private fun Row.hideFor(vararg providers: OauthProvider): Row = apply { visibleAt { !providers.contains(provider.get()) } }
}
