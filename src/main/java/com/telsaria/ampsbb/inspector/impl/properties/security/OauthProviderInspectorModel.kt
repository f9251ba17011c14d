/*
 * Builds the inspector view for one configured OAuth provider from a PropertySource and an
 * OauthProviderModel. Two key prefixes are computed once from the provider name and shared by
 * getPsiElement, which finds the first matching property, and createPTableItems, which builds
 * every row key from them. Rows are filtered by provider kind through visibleFor and hideFor, and
 * each string row takes its default from the provider's defaultModel when there is one.
 * getPresentation supplies the title and icon for the model.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.OauthProvider.CUSTOM
import com.telsaria.ampsbb.facet.security.OauthProvider.FACEBOOK
import com.telsaria.ampsbb.facet.security.OauthProvider.GITHUB
import com.telsaria.ampsbb.facet.security.OauthProvider.GOOGLE
import com.telsaria.ampsbb.facet.security.OauthProvider.KEYCLOAK
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.security.item.AuthenticationMethodItem
import com.telsaria.ampsbb.inspector.impl.properties.security.item.AuthorizationGrantTypeItem
import com.telsaria.ampsbb.inspector.impl.properties.security.item.ClientAuthenticationMethodItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.telsaria.ampsbb.security.oauth.OauthProviderModel
import com.telsaria.ampsbb.security.oauth.OauthProvidersManager
import com.intellij.psi.PsiElement
import java.util.Locale

/**
 * Holds one provider model for its whole life; createPTableItems and getPresentation read its
 * provider, name and defaultModel on each call, so rows and title follow that model.
 */
class OauthProviderInspectorModel(
    propertySource: PropertySource,
    private val providerModel: OauthProviderModel
) : PropertySourceSpringInspectorModel(propertySource) {

    /**
     * The manager's registration prefix with providerName appended directly, so any separator must
     * already be in the constant; rows add a dot and a suffix such as client-id.
     */
    val registrationPrefix = OauthProvidersManager.SECURITY_REGISTRATION_PREFIX + providerModel.providerName
    /**
     * Same construction for the provider section, used by the endpoint, user-name-attribute and
     * issuer-uri rows.
     */
    val providerPrefix = OauthProvidersManager.SECURITY_PROVIDER_PREFIX + providerModel.providerName


    // Points to the first property that belongs to this provider's registration or provider section
    override fun getPsiElement(): PsiElement? {
        // Scans properties in source order and returns the PSI element of the first key under
        // either prefix, or null when no key matches.
        return propertySource.properties
            .firstOrNull {
                it.key.startsWith(registrationPrefix) || it.key.startsWith(providerPrefix)
            }?.psiElement
    }

    /**
     * Rows come out in this fixed order. For example, GITHUB passes only client-id, client-secret,
     * redirect-uri and scope; KEYCLOAK adds issuer-uri; CUSTOM matches no hide list and is the
     * CUSTOM case, so it gets every row.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            // Client name appears only for a custom provider; its default is defaultModel's name,
            // or none when defaultModel is null.
            if (visibleFor(CUSTOM)) {
                item(
                    StringPropertyPTableItem(
                        this@OauthProviderInspectorModel, "$registrationPrefix.client-name",
                        message("oauth.registration.client-name.title"),
                        tooltip = message("oauth.registration.client-name.tooltip"),
                        defaultValue = providerModel.defaultModel?.name
                    )
                )
            }
            // Client id, secret, redirect URI and scope are added for every provider, each
            // defaulting to the matching defaultModel field.
            item(
                StringPropertyPTableItem(
                    this@OauthProviderInspectorModel, "$registrationPrefix.client-id",
                    message("oauth.registration.client-id.title"),
                    tooltip = message("oauth.registration.client-id.tooltip"),
                    defaultValue = providerModel.defaultModel?.clientId
                )
            )
            item(
                StringPropertyPTableItem(
                    this@OauthProviderInspectorModel, "$registrationPrefix.client-secret",
                    message("oauth.registration.client-secret.title"),
                    tooltip = message("oauth.registration.client-secret.tooltip"),
                    defaultValue = providerModel.defaultModel?.clientSecret
                )
            )
            // Authentication method and grant type are offered only for a custom provider. These
            // two keys are composed through registrationPrefix like the rows around them.
            if (visibleFor(CUSTOM)) {
                // Unlike the string rows, the two choice rows receive no default value from
                // defaultModel.
                item(
                    ClientAuthenticationMethodItem(
                        this@OauthProviderInspectorModel,
                        "$registrationPrefix.client-authentication-method",
                        message("oauth.registration.client-authentication-method.title"),
                        tooltip = message("oauth.registration.client-authentication-method.tooltip")
                    )
                )
                item(
                    AuthorizationGrantTypeItem(
                        this@OauthProviderInspectorModel,
                        "$registrationPrefix.authorization-grant-type",
                        message("oauth.registration.authorization-grant-type.title"),
                        tooltip = message("oauth.registration.authorization-grant-type.tooltip")
                    )
                )
            }
            item(
                StringPropertyPTableItem(
                    this@OauthProviderInspectorModel, "$registrationPrefix.redirect-uri",
                    message("oauth.registration.redirect-uri.title"),
                    tooltip = message("oauth.registration.redirect-uri.tooltip"),
                    defaultValue = providerModel.defaultModel?.redirectUri
                )
            )
            item(
                StringPropertyPTableItem(
                    this@OauthProviderInspectorModel, "$registrationPrefix.scope",
                    message("oauth.registration.scope.title"),
                    tooltip = message("oauth.registration.scope.tooltip"),
                    defaultValue = providerModel.defaultModel?.scope
                )
            )
            // The four endpoint rows are hidden for Google, GitHub, Facebook and Keycloak and
            // shown for every other provider, including CUSTOM.
            if (hideFor(GOOGLE, GITHUB, FACEBOOK, KEYCLOAK)) {
                item(
                    StringPropertyPTableItem(
                        this@OauthProviderInspectorModel, "$providerPrefix.authorization-uri",
                        message("oauth.provider.authorization-uri.title"),
                        tooltip = message("oauth.provider.authorization-uri.tooltip"),
                        defaultValue = providerModel.defaultModel?.authorizationUri
                    )
                )
                item(
                    StringPropertyPTableItem(
                        this@OauthProviderInspectorModel, "$providerPrefix.token-uri",
                        message("oauth.provider.token-uri.title"),
                        tooltip = message("oauth.provider.token-uri.tooltip"),
                        defaultValue = providerModel.defaultModel?.tokenUri
                    )
                )
                item(
                    StringPropertyPTableItem(
                        this@OauthProviderInspectorModel, "$providerPrefix.user-info-uri",
                        message("oauth.provider.user-info-uri.title"),
                        tooltip = message("oauth.provider.user-info-uri.tooltip"),
                        defaultValue = providerModel.defaultModel?.userInfoUri
                    )
                )
                item(
                    StringPropertyPTableItem(
                        this@OauthProviderInspectorModel, "$providerPrefix.jwk-set-uri",
                        message("oauth.provider.jwk-set-uri.title"),
                        tooltip = message("oauth.provider.jwk-set-uri.tooltip"),
                        defaultValue = providerModel.defaultModel?.jwkSetUri
                    )
                )
            }
            if (visibleFor(CUSTOM)) {
                // This row receives the provider name and the model instead of a full key, unlike
                // the rows around it.
                item(AuthenticationMethodItem(providerModel.providerName, this@OauthProviderInspectorModel))
            }
            if (hideFor(GOOGLE, GITHUB, FACEBOOK, KEYCLOAK)) {
                item(
                    StringPropertyPTableItem(
                        this@OauthProviderInspectorModel, "$providerPrefix.user-name-attribute",
                        message("oauth.provider.user-name-attribute.title"),
                        tooltip = message("oauth.provider.user-name-attribute.tooltip"),
                        defaultValue = providerModel.defaultModel?.userNameAttribute
                    )
                )
            }
            // Keycloak is missing from this list, so it keeps the issuer URI row while Google,
            // Facebook and GitHub drop it.
            if (hideFor(GOOGLE, FACEBOOK, GITHUB)) {
                item(
                    StringPropertyPTableItem(
                        this@OauthProviderInspectorModel, "$providerPrefix.issuer-uri",
                        message("oauth.provider.issuer-uri.title"),
                        tooltip = message("oauth.provider.issuer-uri.tooltip"),
                        defaultValue = providerModel.defaultModel?.issuerUri
                    )
                )
            }
        }
    }

    /**
     * True when the model's provider is one of the arguments; with no arguments it is false.
     */
    private fun visibleFor(vararg providers: OauthProvider): Boolean {
        return providerModel.provider in providers
    }

    /**
     * Negation of visibleFor over the same list; with no arguments it is true.
     */
    private fun hideFor(vararg providers: OauthProvider): Boolean {
        return providerModel.provider !in providers
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        // Only the first character is changed, using the default locale, so "google" becomes
        // "Google" and the title reads "Google OAuth Provider"; an empty name stays empty.
        val title = providerModel.name.replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString() }
        // The description is empty. The icon is the provider's default presentation icon, falling
        // back to the property file's icon with flags 0, and is null when both are missing.
        return InspectorModel.InfoPresentation(
            "$title OAuth Provider",
            "",
            DefaultOauthPresentations.providerPresentation(providerModel.providerName).icon
                ?: propertySource.file?.getIcon(0),
        )
    }
}
