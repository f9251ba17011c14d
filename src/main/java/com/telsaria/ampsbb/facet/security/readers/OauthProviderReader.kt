/*
 * Reads OAuth2 client login settings for one provider from Spring-style `registration` and
 * `provider` properties into `OauthProviderModel` objects. `readModels` first asks the
 * configuration class whether `oauth2Login` is configured, and returns nothing when it is not but
 * the module has some other HTTP builder configured. Otherwise it takes the module's property
 * source and caches the parsed models on the property file under the provider name. Each returned
 * model is then tagged with whether it came from configuration or from properties alone. The
 * custom provider gathers every registration id not claimed by a default provider, while a named
 * provider reads just its own registration.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.util.replaceNonAlphaNumeric
import com.telsaria.ampsbb.facet.security.AuthenticationMethod
import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.telsaria.ampsbb.security.oauth.OauthProviderModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class OauthProviderReader(
        val oauthProvider: OauthProvider,
        project: Project,
) : HttpSecurityReader<OauthProviderModel>(project) {
    companion object {
        const val REGISTRATION_PREFIX = "spring.security.oauth2.client.registration"
        const val PROVIDER_PREFIX = "spring.security.oauth2.client.provider"
    }


    override fun readModel(module: Module, configurationClass: UClass?): OauthProviderModel? {
        // Returns the first model from `readModels`, or null when that list is empty; further
        // custom registrations are not returned here.
        return readModels(module, configurationClass).firstOrNull()
    }

    override fun cacheKey(module: Module): String {
        // Combines module, provider and reader class, so readers for different providers in the
        // same module keep separate cache entries.
        return module.name + "." + oauthProvider.name + "-" + javaClass.canonicalName
    }

    override fun readModels(module: Module, configurationClass: UClass?): List<OauthProviderModel> {
        val isConfiguredInConfiguration = securityReader(configurationClass, "oauth2Login") {
            isConfigured()
        } == true

        // A configured HTTP builder without `oauth2Login` means login is not set up, so properties
        // alone are ignored.
        if (!isConfiguredInConfiguration && isAnyHttpBuilderConfigured(module)) {
            return emptyList()
        }

        val source = propertySource(module)

        return source?.let { propertySource ->
            propertySource.file?.let { virtualFile ->
                virtualFile.cachedValue(oauthProvider.name + "-oauth-model") {
                    readModelsFromPropertyFile(propertySource)
                } as List<OauthProviderModel>?
            }?.also {
                // The source tag is written on every call, even for cached models, so it follows
                // the current configuration class rather than the one seen when the cache was
                // filled.
                it.forEach { model ->
                    model.source = if (isConfiguredInConfiguration) {
                        SecurityModelSource.CONFIGURATION
                    } else {
                        SecurityModelSource.PROPERTIES
                    }
                }
            }
        } ?: emptyList()
    }

    fun readModelsFromPropertyFile(propertySource: PropertySource): List<OauthProviderModel> {
        if (OauthProvider.CUSTOM == oauthProvider) {
            val properties = propertySource.properties
            // Lowercased names of every provider that has a default model, used to keep those
            // registrations out of the custom list.
            val defaultProviders = OauthProvider.values().mapNotNull { oauthProvider ->
                DefaultOauthProviderModels.getDefaultModel(oauthProvider)
            }.map {
                it.name.lowercase()
            }

            // The key `spring.security.oauth2.client.registration.my-app.client-id` yields the id
            // `my-app`, and `distinct` collapses that registration's other keys into one id. An id
            // is dropped when, lowercased with non-alphanumerics turned into `_`, it equals a
            // default provider name.
            return properties.asSequence().filter { property ->
                property.key.startsWith(REGISTRATION_PREFIX)
            }.map { property ->
                property.key.substringAfter("$REGISTRATION_PREFIX.").substringBefore(".")
            }.distinct().filter {registrationId ->
                !defaultProviders.contains(registrationId.lowercase().replaceNonAlphaNumeric("_"))
            }.mapNotNull { registrationId ->
                 val name = propertySource.getPropertyValue("$REGISTRATION_PREFIX.$registrationId.client-name") ?: registrationId
                // Registrations with neither client id nor secret come back null and are skipped
                // by `mapNotNull`.
                readModel(propertySource, name, registrationId)
            }.toList()
        }

        val defaultModel = DefaultOauthProviderModels.getDefaultModel(oauthProvider) ?: return emptyList()
        // The property id is the default model's provider name, lowercased with non-alphanumerics
        // replaced by `_`.
        val model = readModel(propertySource, defaultModel.name, defaultModel.providerName.lowercase().replaceNonAlphaNumeric("_"))
        return if (model != null) {
            listOf(model)
        } else {
            emptyList()
        }
    }

    /**
     * Copies each present registration and provider property for the given id into a fresh model.
     * Enum-valued properties are matched on their `value` string, and a value matching no constant
     * leaves the field null.
     */
    fun readModel(propertySource: PropertySource, name: String, prefix: String): OauthProviderModel? {
        val registrationPrefix = "$REGISTRATION_PREFIX.$prefix"
        val providerPrefix = "$PROVIDER_PREFIX.$prefix"
        val defaultProviderName = oauthProvider.name.lowercase()

        var isSetClientId = false
        val model = OauthProviderModel(name, oauthProvider, defaultProviderName)


        propertySource.getPropertyValue("$registrationPrefix.client-id")?.let {
            // Points the model at the client-id property's PSI element rather than at any other
            // key.
            model.psiElement = propertySource.findProperty("$registrationPrefix.client-id")?.psiElement
            model.clientId = it
            isSetClientId = true
        }
        propertySource.getPropertyValue("$registrationPrefix.client-secret")?.let {
            model.clientSecret = it
            // A secret without an id still marks the registration as configured.
            isSetClientId = true
        }
        propertySource.getPropertyValue("$registrationPrefix.client-authentication-method")?.let { valueStr ->
            model.clientAuthenticationMethod = ClientAuthenticationMethod.values().firstOrNull { method -> method.value == valueStr }
        }
        propertySource.getPropertyValue("$registrationPrefix.authorization-grant-type")?.let { valueStr ->
            model.authorizationGrantType = AuthorizationGrantType.values().firstOrNull { grantType -> grantType.value == valueStr }
        }
        propertySource.getPropertyValue("$registrationPrefix.redirect-uri")?.let {
            model.redirectUri = it
        }
        propertySource.getPropertyValue("$registrationPrefix.scope")?.let {
            model.scope = it
        }
        // Provider endpoint keys use the same id as the registration, under the provider prefix.
        propertySource.getPropertyValue("$providerPrefix.authorization-uri")?.let {
            model.authorizationUri = it
        }
        propertySource.getPropertyValue("$providerPrefix.token-uri")?.let {
            model.tokenUri = it
        }
        propertySource.getPropertyValue("$providerPrefix.user-info-uri")?.let {
            model.userInfoUri = it
        }
        propertySource.getPropertyValue("$providerPrefix.user-info-authentication-method")?.let { method ->
            model.userInfoAuthenticationMethod = AuthenticationMethod.values().firstOrNull { authenticationMethod -> authenticationMethod.value == method }
        }
        propertySource.getPropertyValue("$providerPrefix.user-name-attribute")?.let {
            model.userNameAttribute = it
        }
        propertySource.getPropertyValue("$providerPrefix.jwk-set-uri")?.let {
            model.jwkSetUri = it
        }
        propertySource.getPropertyValue("$providerPrefix.issuer-uri")?.let {
            model.issuerUri = it
        }

        // Only a registration with a client id or secret counts as configured
        return if (isSetClientId) {
            model
        } else {
            null
        }
    }
}
