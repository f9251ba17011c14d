/*
 * Writes one OAuth provider's settings as Spring Boot client properties. Two key groups are used,
 * a registration group and a provider group, and both end in the same id derived from the provider
 * name. doConfigure writes to this configurer's own property source if it has one. Otherwise it
 * writes to the root module's default property source, which is created if needed. Each key is
 * then set from the model through updateOrDeleteProperty, with the value supplied as a lambda.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.replaceNonAlphaNumeric
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.security.oauth.OauthProviderModel

class OauthSecurityPropertiesConfigurer(private val oauthModel: OauthProviderModel,
                                        hModule: HModule,
                                        val parent: SpringModuleConfigurer? = null) :
        SpringModuleConfigurer(hModule, parent) {

    /**
     * For example, a provider name "Okta" gives the id "okta". The registration keys then start
     * with spring.security.oauth2.client.registration.okta, and the provider keys start with
     * spring.security.oauth2.client.provider.okta.
     */
    val prefix = oauthModel.providerName.lowercase().replaceNonAlphaNumeric("_")
    val registration = "$REGISTRATION_PREFIX.$prefix"
    val provider = "$PROVIDER_PREFIX.$prefix"

    override fun doConfigure() {
        val properties = propertySource ?: PropertiesManager.getInstance(project).getOrCreateDefaultPropertySource(hModule.rootModule)

        properties.updateOrDeleteProperty("$registration.client-id") { oauthModel.clientId }
        // The registration's provider property is set to the same id, which links this
        // registration to the provider block written below.
        properties.updateOrDeleteProperty("$registration.provider") { prefix }
        properties.updateOrDeleteProperty("$registration.client-secret") { oauthModel.clientSecret }
        properties.updateOrDeleteProperty("$registration.client-name") { oauthModel.name }
        properties.updateOrDeleteProperty("$registration.client-authentication-method") {
            // The authentication method, grant type and user-info method are written through their
            // value fields; when the model field is null, the lambda yields null.
            oauthModel.clientAuthenticationMethod?.value
        }

        properties.updateOrDeleteProperty("$registration.authorization-grant-type") {
            oauthModel.authorizationGrantType?.value
        }
        properties.updateOrDeleteProperty("$registration.redirect-uri") { oauthModel.redirectUri }
        properties.updateOrDeleteProperty("$registration.scope") { oauthModel.scope }

        // The provider group holds the endpoint URIs and user-name attribute, keyed by the same id
        // as the registration.
        properties.updateOrDeleteProperty("$provider.authorization-uri") { oauthModel.authorizationUri }
        properties.updateOrDeleteProperty("$provider.token-uri") { oauthModel.tokenUri }
        properties.updateOrDeleteProperty("$provider.user-info-uri") { oauthModel.userInfoUri }
        properties.updateOrDeleteProperty("$provider.user-info-authentication-method") {
            oauthModel.userInfoAuthenticationMethod?.value
        }
        properties.updateOrDeleteProperty("$provider.user-name-attribute") { oauthModel.userNameAttribute }
        properties.updateOrDeleteProperty("$provider.jwk-set-uri") { oauthModel.jwkSetUri }
        properties.updateOrDeleteProperty("$provider.issuer-uri") { oauthModel.issuerUri }
    }

    companion object {
        const val REGISTRATION_PREFIX = "spring.security.oauth2.client.registration"
        const val PROVIDER_PREFIX = "spring.security.oauth2.client.provider"
        /**
         * Collects both key roots so callers can match every property this configurer may write.
         */
        val ALL_PREFIXES = listOf(REGISTRATION_PREFIX, PROVIDER_PREFIX)

    }

}
