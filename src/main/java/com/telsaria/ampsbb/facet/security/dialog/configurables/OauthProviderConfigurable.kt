/*
 * Builds the settings form for one OAuth provider and turns what the user enters back into an
 * OauthProviderModel. Each form field is tied to an observable property created through the
 * inherited graph and seeded from initialModel. The lazily built panel binds those properties to
 * text fields and combo boxes, and shows or hides each row by the provider. The Keycloak and
 * Cognito helper fields are kept out of the model; their change listeners rewrite issuerUri, and
 * jwkSetUri for Keycloak. The model getter reads every property again on each access, so it always
 * reflects the current form.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampsbb.facet.security.AuthenticationMethod
import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.OauthProvider.AWS_COGNITO
import com.telsaria.ampsbb.facet.security.OauthProvider.CUSTOM
import com.telsaria.ampsbb.facet.security.OauthProvider.FACEBOOK
import com.telsaria.ampsbb.facet.security.OauthProvider.GITHUB
import com.telsaria.ampsbb.facet.security.OauthProvider.GOOGLE
import com.telsaria.ampsbb.facet.security.OauthProvider.KEYCLOAK
import com.telsaria.ampsbb.facet.security.OauthProvider.OKTA
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.telsaria.ampsbb.security.oauth.OauthProviderModel
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText

import javax.swing.DefaultComboBoxModel

/**
 * Configurable for a single provider, fixed at construction; oauthProvider picks both the default
 * model and, through buildInitialModel, the starting provider value.
 */
class OauthProviderConfigurable(
    context: SecurityConfigurationContext,
    private val oauthProvider: OauthProvider,
    presentation: ConfigurationPresentation,
    initModel: ((OauthProviderModel) -> Unit)? = null
)
    : SecurityProviderConfigurableWithLibraries<OauthProviderModel>(context, presentation, initModel)
{
    /**
     * May be null; every use below goes through ?. so that a missing default only leaves a field
     * without its default text.
     */
    val defaultModel = DefaultOauthProviderModels.getDefaultModel(oauthProvider)

    /**
     * Drives every visibleFor and hideFor check. No control in this panel binds it, so the set of
     * visible rows depends only on the initial model's provider.
     */
    private val provider = graph.lazyProperty { initialModel.provider }
    private val providerName = graph.lazyProperty { initialModel.providerName }
    private val clientId = graph.lazyProperty { initialModel.clientId }
    /**
     * The region and user pool start empty and are not part of the model; they exist only to feed
     * updateAwsIssuerUri, which runs after either one changes.
     */
    private val awsRegion = graph.lazyProperty { "" }
        .apply { afterChange { updateAwsIssuerUri() } }
    private val awsUserPool = graph.lazyProperty { "" }
        .apply { afterChange { updateAwsIssuerUri() } }
    private val clientSecret = graph.lazyProperty { initialModel.clientSecret }
    private val clientAuthenticationMethod = graph.lazyProperty { initialModel.clientAuthenticationMethod }
    private val authorizationGrantType = graph.lazyProperty { initialModel.authorizationGrantType }
    private val redirectUri = graph.lazyProperty { initialModel.redirectUri }
    private val clientName = graph.lazyProperty { initialModel.name }
    private val scope = graph.lazyProperty { initialModel.scope }
    private val authorizationUri = graph.lazyProperty { initialModel.authorizationUri }
    private val tokenUri = graph.lazyProperty { initialModel.tokenUri }
    private val userInfoUri = graph.lazyProperty { initialModel.userInfoUri }
    private val userInfoAuthenticationMethod = graph.lazyProperty { initialModel.userInfoAuthenticationMethod }
    private val userNameAttribute = graph.lazyProperty { initialModel.userNameAttribute }
    private val jwkSetUri = graph.lazyProperty { initialModel.jwkSetUri }
    private val issuerUri = graph.lazyProperty { initialModel.issuerUri }
    /**
     * Keycloak base URI and realm work the same way: they are never stored in the model, and each
     * change calls updateIssuerUri to rewrite issuerUri and jwkSetUri.
     */
    private val baseUri = graph.lazyProperty { "" }
        .apply { afterChange { updateIssuerUri() } }
    private val realm = graph.lazyProperty { "" }
        .apply { afterChange { updateIssuerUri() } }

    /**
     * Built once, on first access from panel(), validateAll() or the host dialog. Later reads
     * return the same DialogPanel, so the bindings and visibility predicates are set up only once.
     */
    val panel: DialogPanel by lazy { panelWithValidators(this) {
            group(SpringSecurityBundle.message("oauth.security.configuration")) {
                // Client name and provider name can be entered only for CUSTOM; for the built-in
                // providers they keep their initial values.
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.client-name.title"))
                    {
                        (textField()
                                .bindText(clientName)
                                .withTooltip(SpringSecurityBundle.message("oauth.registration.client-name.tooltip"))
                                .align(AlignX.FILL)).mandatory()
                    }, CUSTOM)
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.provider-name.title"))
                    {
                        (textField()
                                .bindText(providerName)
                                .withTooltip(SpringSecurityBundle.message("oauth.registration.provider-name.tooltip"))
                                .align(AlignX.FILL)).mandatory()
                    }, CUSTOM)
                // Keycloak-only helpers; typing here overwrites the issuer URI and JWK set URI
                // fields.
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.base-uri.title"))
                    {
                        textField()
                            .bindText(baseUri)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.base-uri.tooltip"))
                            .align(AlignX.FILL)
                    }, KEYCLOAK)
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.realm.title"))
                    {
                        textField()
                            .bindText(realm)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.realm.tooltip"))
                            .align(AlignX.FILL)
                    }, KEYCLOAK)
                // Cognito-only helpers; typing here overwrites the issuer URI field.
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.aws-region.title"))
                    {
                        textField()
                            .bindText(awsRegion)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.aws-region.tooltip"))
                            .align(AlignX.FILL)
                    }, AWS_COGNITO)
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.aws-user-pool.title"))
                    {
                        textField()
                            .bindText(awsUserPool)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.aws-user-pool.tooltip"))
                            .align(AlignX.FILL)
                    }, AWS_COGNITO)
                // Client ID and secret are shown and marked mandatory for every provider.
                row(SpringSecurityBundle.title("oauth.registration.client-id.title")) {
                    (textField()
                            .bindText(clientId)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.client-id.tooltip"))).mandatory().align(AlignX.FILL)
                }
                row(SpringSecurityBundle.title("oauth.registration.client-secret.title")) {
                    (textField()
                            .bindText(clientSecret)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.client-secret.tooltip"))).mandatory().align(AlignX.FILL)
                }
                // Shown only for providers whose issuer depends on the tenant. For KEYCLOAK and
                // AWS_COGNITO it is usually filled in by the helper fields above, but the user can
                // still edit it.
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.provider.issuer-uri.title"))
                    {
                        (textField()
                                .bindText(issuerUri)
                                .emptyText(defaultModel?.issuerUri)
                                .withTooltip(SpringSecurityBundle.message("oauth.provider.issuer-uri.tooltip"))).mandatory().align(AlignX.FILL)
                    }, KEYCLOAK, AWS_COGNITO, OKTA, CUSTOM
                )
                // The scope is held as one string; the comment under the field asks for a
                // comma-separated list. The default model's scope is passed to emptyText.
                row(SpringSecurityBundle.title("oauth.registration.scope.title")) {
                    textField()
                        .bindText(scope)
                        .emptyText(defaultModel?.scope)
                        .withTooltip(SpringSecurityBundle.message("oauth.registration.scope.tooltip"))
                        .comment(MainResourceBundle.message("comma.separated.list"))
                        .align(AlignX.FILL)
                }
            }
            collapsibleGroup(SpringSecurityBundle.message("oauth.security.configuration.advanced")) {
                // Unlike visibleFor, hideFor lists the exclusions. These endpoint rows are hidden
                // for GOOGLE, GITHUB, FACEBOOK and KEYCLOAK and shown for every other provider,
                // such as OKTA, AWS_COGNITO and CUSTOM. For Keycloak, jwkSetUri is still set in
                // the background by updateIssuerUri.
                hideFor(
                    row(SpringSecurityBundle.title("oauth.provider.authorization-uri.title"))
                    {
                        textField()
                            .bindText(authorizationUri)
                            .emptyText(defaultModel?.authorizationUri)
                            .withTooltip(SpringSecurityBundle.message("oauth.provider.authorization-uri.tooltip"))
                            .align(AlignX.FILL)
                    }, GOOGLE, GITHUB, FACEBOOK, KEYCLOAK)
                hideFor(
                    row(SpringSecurityBundle.title("oauth.provider.token-uri.title"))
                    {
                        textField()
                            .bindText(tokenUri)
                            .emptyText(defaultModel?.tokenUri)
                            .withTooltip(SpringSecurityBundle.message("oauth.provider.token-uri.tooltip"))
                            .align(AlignX.FILL)
                    }, GOOGLE, GITHUB, FACEBOOK, KEYCLOAK)
                hideFor(
                    row(SpringSecurityBundle.title("oauth.provider.user-info-uri.title"))
                    {
                        textField()
                            .bindText(userInfoUri)
                            .emptyText(defaultModel?.userInfoUri)
                            .withTooltip(SpringSecurityBundle.message("oauth.provider.user-info-uri.tooltip"))
                            .align(AlignX.FILL)
                    }, GOOGLE, GITHUB, FACEBOOK, KEYCLOAK)
                hideFor(
                    row(SpringSecurityBundle.title("oauth.provider.user-name-attribute.title"))
                    {
                        textField()
                            .bindText(userNameAttribute)
                            .emptyText(defaultModel?.userNameAttribute)
                            .withTooltip(SpringSecurityBundle.message("oauth.provider.user-name-attribute.tooltip"))
                            .align(AlignX.FILL)
                    }, GOOGLE, GITHUB, FACEBOOK, KEYCLOAK)
                hideFor(
                    row(SpringSecurityBundle.title("oauth.provider.jwk-set-uri.title"))
                    {
                        textField()
                            .bindText(jwkSetUri)
                            .emptyText(defaultModel?.jwkSetUri)
                            .withTooltip(SpringSecurityBundle.message("oauth.provider.jwk-set-uri.tooltip"))
                            .align(AlignX.FILL)
                    }, GOOGLE, GITHUB, FACEBOOK, KEYCLOAK)
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.client-authentication-method.title"))
                    {
                        // A leading null gives the combo box an "unset" choice, so the bound
                        // property can hold null as well as any enum value.
                        val items = listOf(null) + ClientAuthenticationMethod.values()
                        comboBox(DefaultComboBoxModel(items.toTypedArray()))
                            .bindItem(clientAuthenticationMethod)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.client-authentication-method.tooltip"))
                            .align(AlignX.FILL)
                    }, CUSTOM)
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.registration.authorization-grant-type.title"))
                    {
                        val items = listOf(null) + AuthorizationGrantType.values()
                        comboBox(DefaultComboBoxModel(items.toTypedArray()))
                            .bindItem(authorizationGrantType)
                            .withTooltip(SpringSecurityBundle.message("oauth.registration.authorization-grant-type.tooltip"))
                            .align(AlignX.FILL)
                    }, CUSTOM)
                // The redirect URI is offered for every provider. When there is no default model,
                // or it has no redirect URI, the emptyText falls back to Spring Security's
                // standard template with {baseUrl} and {registrationId} placeholders.
                row(SpringSecurityBundle.title("oauth.registration.redirect-uri.title")) {
                    textField()
                        .emptyText(defaultModel?.redirectUri ?: "{baseUrl}/login/oauth2/code/{registrationId}")
                        .bindText(redirectUri)
                        .withTooltip(SpringSecurityBundle.message("oauth.registration.redirect-uri.tooltip"))
                        .align(AlignX.FILL)
                }
                // Like the other two combo boxes, this one is CUSTOM-only and starts with a null
                // entry.
                visibleFor(
                    row(SpringSecurityBundle.title("oauth.provider.user-info-authentication-method.title"))
                    {
                        val items = listOf(null) + AuthenticationMethod.values()
                        comboBox(DefaultComboBoxModel(items.toTypedArray()))
                            .bindItem(userInfoAuthenticationMethod)
                            .withTooltip(SpringSecurityBundle.message("oauth.provider.user-info-authentication-method.tooltip"))
                            .align(AlignX.FILL)
                    }, CUSTOM)
            }
        } }

    override fun setDisabled(value: Boolean) {}

    /**
     * Starts from the presentation name and the provider, with the provider name set to the
     * lowercase enum name, for example GITHUB gives "github".
     */
    override fun buildInitialModel() =
        OauthProviderModel(presentation.name, oauthProvider, oauthProvider.name.lowercase())

    /**
     * A new model is built from the current property values on each read. The arguments are
     * positional, so their order must match OauthProviderModel's constructor. The helper
     * properties (region, user pool, base URI, realm) are left out and reach the model only
     * through issuerUri and jwkSetUri.
     */
    override val model get() = OauthProviderModel(
        clientName.get(),
        provider.get(),
        providerName.get(),
        clientId.get(),
        clientSecret.get(),
        clientAuthenticationMethod.get(),
        authorizationGrantType.get(),
        redirectUri.get(),
        scope.get(),
        authorizationUri.get(),
        tokenUri.get(),
        userInfoUri.get(),
        userInfoAuthenticationMethod.get(),
        userNameAttribute.get(),
        jwkSetUri.get(),
        issuerUri.get(),
    )

    // Derives the Cognito issuer URI from the region and user pool
    private fun updateAwsIssuerUri() {
        // It runs if either part is non-blank, so a partial entry still overwrites issuerUri. With
        // only region "eu-west-1" filled in, the result ends in "amazonaws.com/" with no pool.
        if (awsRegion.get().isNotBlank() || awsUserPool.get().isNotBlank()) {
            issuerUri.set("https://cognito-idp.${awsRegion.get()}.amazonaws.com/${awsUserPool.get()}")
        }
    }

    // Derives the Keycloak issuer and JWK set URIs from the base URI and realm
    private fun updateIssuerUri() {
        // When both parts are blank nothing is written, so clearing both fields leaves the last
        // derived URIs in place.
        if (baseUri.get().isNotBlank() || realm.get().isNotBlank()) {
            issuerUri.set("${baseUri.get()}/realms/${realm.get()}")
            jwkSetUri.set("${issuerUri.get()}/protocol/openid-connect/certs")
        }
    }

    /**
     * Calling this forces the lazy panel to be built if it has not been yet. Hidden rows are left
     * to the panel's own validateAll.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()
    override fun panel(): DialogPanel = panel

    /**
     * Both helpers return the same row after attaching a predicate on provider, so each can wrap a
     * row(...) call inline. visibleFor shows the row only for the listed providers, and hideFor
     * shows it for all others.
     */
    private fun visibleFor(row: Row, vararg providers: OauthProvider) = row.apply { visibleAt { provider.get() in providers } }
    private fun hideFor(row: Row, vararg providers: OauthProvider) = row.apply { visibleAt { provider.get() !in providers } }
}
