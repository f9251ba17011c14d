/*
 * Builds Spring authorization server client properties from the security configuration model and
 * writes them into the module's property source. doConfigure runs inside a project write action.
 * It takes the first authorization server model, deletes the keys of clients that model no longer
 * lists, and then writes every client it does list. Client models placed directly in the security
 * models are written afterwards. writeClient writes the client-level flags and then hands off to
 * the registration and token writers. All keys share the prefix
 * "spring.security.oauth2.authorizationserver.client.<name>.".
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.DefaultPasswordEncoder
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel

class OauthAuthorizationClientConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent) {
    override fun doConfigure() {
        // The property is copied into a local so the null check smart-casts; with no property
        // source, nothing is written or removed.
        val propertySource = propertySource
        if (propertySource != null) {
            propertySource.project.write {
                // Only the first server model is used, and any further server models are ignored.
                val serverModel = model.securityModels.filterIsInstance<OauthAuthorizationServerModel>().firstOrNull()
                if (serverModel != null) {
                    // Removal has to run before the writes, because it decides which client names
                    // are stale by comparing against this model's client list.
                    removeClients(propertySource, serverModel)
                    serverModel.clients.forEach { client: OauthAuthorizationServerModel.Client ->
                        writeClient(propertySource, client)
                    }
                }

                // Standalone Client models are written without a removal pass, so their old keys
                // are never cleared here.
                model.securityModels.filterIsInstance<OauthAuthorizationServerModel.Client>()
                    .forEach { client: OauthAuthorizationServerModel.Client ->
                        writeClient(propertySource, client)
                    }
            }
        }
    }

    // Deletes the properties of clients that are no longer present in the server model
    private fun removeClients(propertySource: PropertySource, serverModel: OauthAuthorizationServerModel) {
        // The client names the model still wants, matched against the name segment that follows
        // the prefix.
        val configuredClients = serverModel.clients.map { it.name }
        // For example, the keys "...client.web.registration.client-id" and
        // "...client.old.token.reuse-refresh-tokens" produce the distinct names [web, old].
        val alreadyConfiguredModels = propertySource.properties
            .filter { it.key.startsWith("spring.security.oauth2.authorizationserver.client.") }
            .map { it.key.substringAfter("spring.security.oauth2.authorizationserver.client.").substringBefore(".") }
            .distinct()
        // If the configured names are [web], then [old] is stale and every one of its keys is
        // deleted below.
        val clientsToRemove = alreadyConfiguredModels.filter { it !in configuredClients }
        // The trailing dot in the prefix keeps the name "old" from matching keys that belong to a
        // name such as "older".
        clientsToRemove.forEach { clientId ->
            propertySource.properties
                .filter { it.key.startsWith("spring.security.oauth2.authorizationserver.client.$clientId.") }
                .forEach { it.delete() }
        }
    }

    private fun writeClient(propertySource: PropertySource, client: OauthAuthorizationServerModel.Client) {
        val defaultClient = OauthAuthorizationServerModel.Client.DEFAULT
        val clientId = client.name
        // Each value is passed with the matching value from Client.DEFAULT, so
        // updateOrDeleteProperty can compare the two.
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientId.require-proof-key",
            client.requireProofKey.toString(),
            false,
            defaultClient.requireProofKey.toString()
        )
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientId.require-authorization-consent",
            client.requireAuthorizationConsent.toString(),
            false,
            defaultClient.requireAuthorizationConsent.toString()
        )
        // An unset algorithm gives a null name, and a null is passed as the value.
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientId.token-endpoint-authentication-signing-algorithm",
            client.tokenEndpointAuthenticationSigningAlgorithm?.name,
            false,
            defaultClient.tokenEndpointAuthenticationSigningAlgorithm?.name
        )
        // Registration keys are written before token keys, but no key depends on another.
        writeClientRegistration(propertySource, clientId, client.registration)
        writeClientToken(propertySource, clientId, client.token)
    }

    private fun writeClientToken(
        propertySource: PropertySource, clientName: String,
        token: OauthAuthorizationServerModel.Client.Token
    ) {
        val defaultToken = OauthAuthorizationServerModel.Client.Token.DEFAULT

        // A time-to-live is only passed when it is positive, so a value of 0 or less leaves any
        // existing key as it is. For example, authorizationCodeTimeToLive = 0 makes no call at
        // all.
        if (token.authorizationCodeTimeToLive > 0) {
            propertySource.updateOrDeleteProperty(
                "spring.security.oauth2.authorizationserver.client.$clientName.token.authorization-code-time-to-live",
                token.authorizationCodeTimeToLive.toString(),
                false,
                defaultToken.authorizationCodeTimeToLive.toString()
            )
        }
        if (token.accessTokenTimeToLive > 0) {
            propertySource.updateOrDeleteProperty(
                "spring.security.oauth2.authorizationserver.client.$clientName.token.access-token-time-to-live",
                token.accessTokenTimeToLive.toString(),
                false,
                defaultToken.accessTokenTimeToLive.toString()
            )
        }
        if (token.deviceCodeTimeToLive > 0) {
            propertySource.updateOrDeleteProperty(
                "spring.security.oauth2.authorizationserver.client.$clientName.token.device-code-time-to-live",
                token.deviceCodeTimeToLive.toString(),
                false,
                defaultToken.deviceCodeTimeToLive.toString()
            )
        }
        if (token.refreshTokenTimeToLive > 0) {
            propertySource.updateOrDeleteProperty(
                "spring.security.oauth2.authorizationserver.client.$clientName.token.refresh-token-time-to-live",
                token.refreshTokenTimeToLive.toString(),
                false,
                defaultToken.refreshTokenTimeToLive.toString()
            )
        }
        // Unlike the time-to-live values, the refresh-token reuse flag is always passed on to
        // updateOrDeleteProperty.
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.token.reuse-refresh-tokens",
            token.reuseRefreshTokens.toString(),
            false,
            defaultToken.reuseRefreshTokens.toString()
        )
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.token.id-token-signature-algorithm",
            token.idTokenSignatureAlgorithm?.name,
            false,
            defaultToken.idTokenSignatureAlgorithm?.name
        )
    }

    private fun writeClientRegistration(
        propertySource: PropertySource, clientName: String,
        registration: OauthAuthorizationServerModel.Client.Registration
    ) {
        // This overload takes the value from a lambda and is given no default to compare against.
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.registration.client-id",
        ) { registration.clientId }
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.registration.client-secret"
        ) {
            // encodeSecret picks BCRYPT; otherwise NOOP is used.
            val encoder = if (registration.encodeSecret) DefaultPasswordEncoder.BCRYPT else DefaultPasswordEncoder.NOOP
            // The stored form is "{<encoder id>}<encoded secret>". If there is no encoder
            // instance, or encode returns null, the raw secret is written without a prefix.
            encoder.encoderInstance?.let { encoderInstance ->
                encoderInstance.encode(registration.clientSecret)?.let { "{${encoder.encoder}}${it}" }
            } ?: registration.clientSecret
        }
        // joinToString uses ", " as its separator, so [client_secret_basic, none] becomes
        // "client_secret_basic, none", and an empty list becomes an empty string.
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.registration.client-authentication-methods",
        ) { registration.clientAuthenticationMethods.joinToString() }
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.registration.authorization-grant-types",
        ) { registration.authorizationGrantTypes.joinToString() }
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.registration.redirect-uris",
        ) { registration.redirectUris.joinToString() }
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.registration.post-logout-redirect-uris",
        ) { registration.postLogoutRedirectUris.joinToString() }
        propertySource.updateOrDeleteProperty(
            "spring.security.oauth2.authorizationserver.client.$clientName.registration.scopes",
        ) { registration.scopes.joinToString() }
    }
}
