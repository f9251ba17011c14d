/*
 * Builds the inspector property table for one OAuth2 authorization server client whose settings
 * sit under a per-client key prefix in a Spring property source. createPTableItems turns each
 * supported key into a typed table item: string, boolean, int or enum items, plus dedicated items
 * for authentication methods and grant types. Defaults come from
 * OauthAuthorizationServerModel.Client.DEFAULT, and the token settings are placed in a nested
 * group. SpringAuthorizationServerModel calls createPTableItems for every client it reads, so
 * these items also appear nested under the server's client groups. getPresentation gives the
 * inspector a title naming the client.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.security.item.AuthorizationGrantTypeItem
import com.telsaria.ampsbb.inspector.impl.properties.security.item.ClientAuthenticationMethodItem
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.EnumPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.IntPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel

/**
 * Inspector model bound to a single client entry. clientName is inserted verbatim into every
 * property key, so it must match the key segment used in the property file. Every item built here
 * is tied to this model and therefore to its propertySource.
 */
class SpringAuthorizationClientModel(
    private val clientName: String,
    propertySource: PropertySource
) : PropertySourceSpringInspectorModel(propertySource) {

    /**
     * Returns the items in the order they are added: registration entries, then the client-level
     * flags, then the token group as one nested group.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        // Captured before the builder block, because inside that block the receiver is the builder
        // scope on which item and group are resolved.
        val model = this
        return buildPTableItems {
            // Example: a clientName of demo gives keys such as
            // spring.security.oauth2.authorizationserver.client.demo.registration.client-id.
            val prefix = "spring.security.oauth2.authorizationserver.client.$clientName"
            // Single source of default values for this table; the scope, redirect URI,
            // authentication method and grant type items take no default from it.
            val client = OauthAuthorizationServerModel.Client.DEFAULT

            // Client id and client secret are plain string items, each showing the matching
            // registration field of the default client as its default value.
            item(StringPropertyPTableItem(
                model = model,
                propertyKey = "$prefix.registration.client-id",
                name = message("security.authorization.server.client.registration.clientId"),
                tooltip = message("security.authorization.server.client.registration.clientId.tooltip"),
                defaultValue = client.registration.clientId
            ))
            item(StringPropertyPTableItem(
                model = model,
                propertyKey = "$prefix.registration.client-secret",
                name = message("security.authorization.server.client.registration.clientSecret"),
                tooltip = message("security.authorization.server.client.registration.clientSecret.tooltip"),
                defaultValue = client.registration.clientSecret
            ))
            // Authentication methods and grant types use dedicated item classes instead of a
            // generic string item, and neither is given a default value here.
            item(ClientAuthenticationMethodItem(
                model = model,
                propertyKey = "$prefix.registration.client-authentication-methods",
                name = message("security.authorization.server.client.registration.clientAuthenticationMethods"),
                tooltip = message("security.authorization.server.client.registration.clientAuthenticationMethods.tooltip")
            ))
            item(AuthorizationGrantTypeItem(
                model = model,
                propertyKey = "$prefix.registration.authorization-grant-types",
                name = message("security.authorization.server.client.registration.authorizationGrantTypes"),
                tooltip = message("security.authorization.server.client.registration.clientAuthenticationMethods.tooltip")
            ))
            // Scopes and redirect URIs are each edited as a single string under one key, with no
            // default value supplied.
            item(StringPropertyPTableItem(
                model = model,
                propertyKey = "$prefix.registration.scopes",
                name = message("security.authorization.server.client.registration.scopes"),
                tooltip = message("security.authorization.server.client.registration.scopes.tooltip")
            ))
            item(StringPropertyPTableItem(
                model = model,
                propertyKey = "$prefix.registration.redirect-uris",
                name = message("security.authorization.server.client.registration.redirectUris"),
                tooltip = message("security.authorization.server.client.registration.redirectUris.tooltip")
            ))
            item(StringPropertyPTableItem(
                model = model,
                propertyKey = "$prefix.registration.post-logout-redirect-uris",
                name = message("security.authorization.server.client.registration.postLogoutRedirectUris"),
                tooltip = message("security.authorization.server.client.registration.postLogoutRedirectUris.tooltip")
            ))
            // These two flags sit directly under the client prefix rather than under registration,
            // and take their defaults from the default client.
            item(BooleanPropertyPTableItem(
                model = model,
                propertyKey = "$prefix.require-proof-key",
                name = message("security.authorization.server.client.requireProofKey"),
                tooltip = message("security.authorization.server.client.requireProofKey.tooltip"),
                defaultValue = client.requireProofKey
            ))
            item(BooleanPropertyPTableItem(
                model = model,
                propertyKey = "$prefix.require-authorization-consent",
                name = message("security.authorization.server.client.requireAuthorizationConsent"),
                tooltip = message("security.authorization.server.client.requireAuthorizationConsent.tooltip"),
                defaultValue = client.requireAuthorizationConsent
            ))

            // Nested group under a localized title, holding the token lifetime and token handling
            // settings for this client.
            group(message("security.authorization.server.client.token.inspector")) {
                // Each time-to-live is an integer item seeded from the matching field of
                // client.token.
                item(IntPropertyPTableItem(
                    model = model,
                    propertyKey = "$prefix.token.authorization-code-time-to-live",
                    name = message("security.authorization.server.client.token.authorizationCodeTimeToLive"),
                    tooltip = message("security.authorization.server.client.token.authorizationCodeTimeToLive.tooltip"),
                    defaultValue = client.token.authorizationCodeTimeToLive
                ))
                item(IntPropertyPTableItem(
                    model = model,
                    propertyKey = "$prefix.token.access-token-time-to-live",
                    name = message("security.authorization.server.client.token.accessTokenTimeToLive"),
                    tooltip = message("security.authorization.server.client.token.accessTokenTimeToLive.tooltip"),
                    defaultValue = client.token.accessTokenTimeToLive
                ))
                item(IntPropertyPTableItem(
                    model = model,
                    propertyKey = "$prefix.token.device-code-time-to-live",
                    name = message("security.authorization.server.client.token.deviceCodeTimeToLive"),
                    tooltip = message("security.authorization.server.client.token.deviceCodeTimeToLive.tooltip"),
                    defaultValue = client.token.deviceCodeTimeToLive
                ))
                item(IntPropertyPTableItem(
                    model = model,
                    propertyKey = "$prefix.token.refresh-token-time-to-live",
                    name = message("security.authorization.server.client.token.refreshTokenTimeToLive"),
                    tooltip = message("security.authorization.server.client.token.refreshTokenTimeToLive.tooltip"),
                    defaultValue = client.token.refreshTokenTimeToLive
                ))
                // Unlike the other items, this one gets no defaultValue. Instead, the default
                // client's algorithm is rendered with toString and passed as the prompt, and the
                // selectable values come from the SignatureAlgorithm enum.
                item(EnumPropertyPTableItem(
                    model = model,
                    propertyKey = "$prefix.token-endpoint-authentication-signing-algorithm",
                    enumClass = SignatureAlgorithm::class.java,
                    name = message("security.authorization.server.client.tokenEndpointAuthenticationSigningAlgorithm"),
                    tooltip = message("security.authorization.server.client.tokenEndpointAuthenticationSigningAlgorithm"),
                    prompt = client.tokenEndpointAuthenticationSigningAlgorithm.toString()
                ))
                // Refresh token reuse is a boolean item seeded from client.token, kept in the same
                // group as the lifetimes.
                item(BooleanPropertyPTableItem(
                    model = model,
                    propertyKey = "$prefix.token.reuse-refresh-tokens",
                    name = message("security.authorization.server.client.token.reuseRefreshTokens"),
                    tooltip = message("security.authorization.server.client.token.reuseRefreshTokens.tooltip"),
                    defaultValue = client.token.reuseRefreshTokens
                ))
            }
        }
    }

    /**
     * The title embeds the client name so that inspectors for different clients can be told apart.
     * The icon comes from the backing file when there is one and is null otherwise, through the
     * safe call.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation(
            "Spring Authorization Client $clientName",
            null,
            propertySource.file?.getIcon(0)
        )
    }

}
