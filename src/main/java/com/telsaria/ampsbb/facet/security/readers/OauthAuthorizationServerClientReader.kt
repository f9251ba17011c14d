/*
 * Builds OAuth authorization server client models from a module's properties. readModels gets the
 * module's property source and hands it to readModelsFromPropertyFile. That method finds each
 * client name under the spring.security.oauth2.authorizationserver.client. prefix and fills one
 * Client per name. For each client, the flag and algorithm keys are read directly, then
 * readClientRegistration and readClientToken build the nested registration and token parts from
 * keys below the same per-client prefix. Numeric token values go through toIntOrDefault, so
 * unparseable numbers become -1.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel.Client
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class OauthAuthorizationServerClientReader(project: Project) : HttpSecurityReader<Client>(project) {

    override fun readModel(module: Module, configurationClass: UClass?): Client? {
        // Picks the first client in the order its name was first seen in the properties, and
        // returns null when there are none.
        return readModels(module, configurationClass).firstOrNull()
    }

    override fun readModels(module: Module, configurationClass: UClass?): List<Client> {
        // Without a property source for the module there is nothing to read, so no clients are
        // returned.
        val propertySource = this.propertySource(module)
            ?: return emptyList()
        val modelFromProperty = readModelsFromPropertyFile(propertySource)
        if (modelFromProperty != null) {
            return modelFromProperty
        }

        return emptyList()
    }

    fun readModelsFromPropertyFile(
        propertySource: PropertySource
    ): List<Client> {
        // The segment right after the prefix, up to the next dot, becomes the client name. Keys
        // ...client.web.registration.client-id and ...client.web.token.access-token-time-to-live
        // both give "web", and distinct leaves a single "web" in first-seen order.
        val clients: List<String> = propertySource.properties
            .filter { it.key.startsWith("spring.security.oauth2.authorizationserver.client.") }
            .map { it.key.substringAfter("spring.security.oauth2.authorizationserver.client.").substringBefore(".") }
            .distinct()

        return clients.map {
            val model = Client(it)
            val prefix = "spring.security.oauth2.authorizationserver.client.$it"

            // Unlike the token fields, this flag is assigned even when the key is missing: a null
            // value is not "true", so the flag becomes false, and only the exact lowercase string
            // "true" sets it.
            propertySource.getPropertyValue("$prefix.require-proof-key")
                .let { property ->
                    model.requireProofKey = property == "true"
                }

            propertySource.getPropertyValue("$prefix.require-authorization-consent")
                .let { property ->
                    model.requireAuthorizationConsent = property == "true"
                }
            // Any name not in SignatureAlgorithm, including different case, is skipped and the
            // model default is kept.
            propertySource.getPropertyValue("$prefix.token-endpoint-authentication-signing-algorithm")
                ?.let { property -> enumValues<SignatureAlgorithm>().firstOrNull { it.name == property } }
                ?.let { algorithm ->
                    model.tokenEndpointAuthenticationSigningAlgorithm = algorithm
                }

            // Registration and token are replaced with freshly built objects, so any defaults they
            // hold come from Client.Registration and Client.Token themselves.
            model.registration = readClientRegistration(propertySource, prefix)
            model.token = readClientToken(propertySource, prefix)

            model
        }
    }

    private fun readClientToken(
        propertySource: PropertySource,
        prefix: String
    ): Client.Token {
        val clientToken = Client.Token()
        propertySource.getPropertyValue("$prefix.token.authorization-code-time-to-live")
            ?.let {
                // A present but unparseable value stores -1 here; only a missing key leaves the
                // Token default in place.
                clientToken.authorizationCodeTimeToLive = it.toIntOrDefault()
            }

        propertySource.getPropertyValue("$prefix.token.access-token-time-to-live")
            ?.let {
                clientToken.accessTokenTimeToLive = it.toIntOrDefault()
            }

        propertySource.getPropertyValue("$prefix.token.device-code-time-to-live")
            ?.let {
                clientToken.deviceCodeTimeToLive = it.toIntOrDefault()
            }

        propertySource.getPropertyValue("$prefix.token.refresh-token-time-to-live")
            ?.let {
                clientToken.refreshTokenTimeToLive = it.toIntOrDefault()
            }

        propertySource.getPropertyValue("$prefix.token.reuse-refresh-tokens")
            ?.let {
                clientToken.reuseRefreshTokens = it == "true"
            }

        propertySource.getPropertyValue("$prefix.token.id-token-signature-algorithm")
            ?.let { property -> enumValues<SignatureAlgorithm>().firstOrNull { it.name == property } }
            ?.let {
                clientToken.idTokenSignatureAlgorithm = it
            }

        return clientToken
    }

    private fun readClientRegistration(
        propertySource: PropertySource,
        prefix: String
    ): Client.Registration {
        val clientRegistration = Client.Registration()

        propertySource.getPropertyValue("$prefix.registration.client-id")
            ?.let {
                clientRegistration.clientId = it
            }

        propertySource.getPropertyValue("$prefix.registration.client-secret")
            ?.let {
                clientRegistration.clientSecret = it
                // Supplying a secret in properties also sets encodeSecret to false; without this
                // key encodeSecret keeps its default.
                clientRegistration.encodeSecret = false
            }

        propertySource.getPropertyValue("$prefix.registration.client-authentication-methods")
            ?.let {
                // This is a comma-separated list: "a, ,b,a" trims to a, empty, b, a; nullize drops
                // the empty entry and toSet drops the repeat, giving {a, b}.
                clientRegistration.clientAuthenticationMethods =
                    it.split(",").mapNotNull { name -> name.trim().nullize() }.toSet()
            }
        propertySource.getPropertyValue("$prefix.registration.authorization-grant-types")
            ?.let {
                clientRegistration.authorizationGrantTypes =
                    it.split(",").mapNotNull { name -> name.trim().nullize() }.toSet()
            }

        propertySource.getPropertyValue("$prefix.registration.redirect-uris")
            ?.let {
                clientRegistration.redirectUris = it.split(",").mapNotNull { name -> name.trim().nullize() }.toSet()
            }

        propertySource.getPropertyValue("$prefix.registration.post-logout-redirect-uris")
            ?.let {
                clientRegistration.postLogoutRedirectUris =
                    it.split(",").mapNotNull { name -> name.trim().nullize() }.toSet()
            }

        propertySource.getPropertyValue("$prefix.registration.scopes")
            ?.let {
                clientRegistration.scopes = it.split(",").mapNotNull { name -> name.trim().nullize() }.toSet()
            }

        return clientRegistration
    }
}

// Blank or non-numeric values fall back to the default
private fun String.toIntOrDefault(default: Int = -1): Int {
    // Surrounding spaces are not trimmed, so " 30" throws and gives -1, as does a value outside
    // the Int range such as 3000000000.
    return if (this.isBlank()) default else try {
        this.toInt()
    } catch (e: NumberFormatException) {
        default
    }
}
