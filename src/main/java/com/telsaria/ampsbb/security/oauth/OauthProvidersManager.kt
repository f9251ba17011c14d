/*
 * Builds one OauthProviderModel per OAuth client id configured in a module's default Spring
 * property source, and caches the list on the module. Keys under the client prefix are grouped by
 * the id segment after "provider." or "registration.". Each group is then read by exact full key:
 * registration keys supply client details and provider keys supply endpoints. A default model from
 * DefaultOauthProviderModels, when one exists, supplies a fallback name and is stored in the
 * model.
 */
package com.telsaria.ampsbb.security.oauth

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.facet.security.AuthenticationMethod
import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

/**
 * Project-level service; callers obtain the single instance per project through getInstance.
 */
@Service(Service.Level.PROJECT)
class OauthProvidersManager(private val project: Project) {

    /**
     * Both managers are resolved lazily, on the first configuredProviders call rather than at
     * service construction.
     */
    private val cachedValuesManager by lazy { CachedValuesManager.getManager(project) }
    private val propertiesManager by lazy { PropertiesManager.getInstance(project) }

    fun configuredProviders(module: Module): Collection<OauthProviderModel> {
        // The result is cached on the module itself, so each module keeps its own list until one
        // of the dependencies given to Result.create changes.
        return cachedValuesManager.getCachedValue(module) {
            // Without a property source the empty list depends only on the global PSI modification
            // count, so it is recomputed after any PSI change.
            val propertySource = propertiesManager.getDefaultPropertySource(module)
                ?: return@getCachedValue CachedValueProvider.Result.create(emptyList(), PsiModificationTracker.MODIFICATION_COUNT)

            // The prefix has no trailing dot. Keys that pass it but sit under neither provider nor
            // registration land in the "" group, which the blank filter below drops.
            val providers: List<OauthProviderModel> = propertySource.properties
                .filter { it.key.startsWith(SECURITY_CLIENT_PREFIX) }
                // Group by the provider / registration id that follows the prefix
                .groupBy {
                    when {
                        // For example, "spring.security.oauth2.client.provider.github.token-uri"
                        // groups under "github". Provider and registration keys with the same id
                        // share one group.
                        it.key.startsWith(SECURITY_PROVIDER_PREFIX) -> it.key.substringAfter(SECURITY_PROVIDER_PREFIX).substringBefore(".")
                        it.key.startsWith(SECURITY_REGISTRATION_PREFIX) -> it.key.substringAfter(SECURITY_REGISTRATION_PREFIX).substringBefore(".")
                        else -> ""
                    }
                }
                .filter { it.key.isNotBlank() }
                .map { (providerName, properties) ->
                    val oauthProvider = OauthProvider.fromProviderName(providerName)
                    // May be null, in which case the name falls back to the raw id.
                    val defaultModel = DefaultOauthProviderModels.getDefaultModel(oauthProvider)

                    // Name order: explicit client-name, then the default model's name, then the id
                    // itself.
                    val name = propertyOrNull(properties, SECURITY_REGISTRATION_PREFIX, providerName, "client-name") ?:
                        defaultModel?.name ?: providerName
                    val clientId = propertyOrEmpty(properties, SECURITY_REGISTRATION_PREFIX, providerName, "client-id")
                    val clientSecret = propertyOrEmpty(properties, SECURITY_REGISTRATION_PREFIX, providerName, "client-secret")
                    // Enum values are matched by their string value. A missing property is
                    // compared as "", and a string that matches no constant yields null.
                    val clientAuthenticationMethod = ClientAuthenticationMethod.values().firstOrNull { it.value == propertyOrEmpty(properties, SECURITY_REGISTRATION_PREFIX, providerName, "client-authentication-method") }
                    val authorizationGrantType = AuthorizationGrantType.values().firstOrNull { it.value == propertyOrEmpty(properties, SECURITY_REGISTRATION_PREFIX, providerName, "authorization-grant-type") }
                    val redirectUri = propertyOrEmpty(properties, SECURITY_REGISTRATION_PREFIX, providerName, "redirect-uri")
                    val scope = propertyOrEmpty(properties, SECURITY_REGISTRATION_PREFIX, providerName, "scope")
                    val authorizationUri = propertyOrEmpty(properties, SECURITY_PROVIDER_PREFIX, providerName, "authorization-uri")
                    val tokenUri = propertyOrEmpty(properties, SECURITY_PROVIDER_PREFIX, providerName, "token-uri")
                    val userInfoUri = propertyOrEmpty(properties, SECURITY_PROVIDER_PREFIX, providerName, "user-info-uri")
                    val userInfoAuthenticationMethod = AuthenticationMethod.values().firstOrNull { it.value == propertyOrEmpty(properties, SECURITY_PROVIDER_PREFIX, providerName, "user-info-authentication-method") }
                    val userNameAttribute = propertyOrEmpty(properties, SECURITY_PROVIDER_PREFIX, providerName, "user-name-attribute")
                    val jwkSetUri = propertyOrEmpty(properties, SECURITY_PROVIDER_PREFIX, providerName, "jwk-set-uri")
                    val issuerUri = propertyOrEmpty(properties, SECURITY_PROVIDER_PREFIX, providerName, "issuer-uri")

                    // groupBy keeps first-seen order, so providers appear in the order their first
                    // key appears in the source.
                    OauthProviderModel(
                        name,
                        oauthProvider,
                        providerName,
                        clientId,
                        clientSecret,
                        clientAuthenticationMethod,
                        authorizationGrantType,
                        redirectUri,
                        scope,
                        authorizationUri,
                        tokenUri,
                        userInfoUri,
                        userInfoAuthenticationMethod,
                        userNameAttribute,
                        jwkSetUri,
                        issuerUri,
                        defaultModel,
                    )
                }

            // Recomputed when the property file changes or when any PSI modification is counted.
            CachedValueProvider.Result.create(
                providers,
                propertySource.file,
                PsiModificationTracker.MODIFICATION_COUNT
            )
        }
    }

    /**
     * Requires an exact full-key match. If a key repeats, the first occurrence wins.
     */
    private fun propertyOrNull(properties: List<SpringProperty>, prefix: String, provider: String, propertyName: String): String? {
        return properties.firstOrNull { it.key == "$prefix$provider.$propertyName" }?.value
    }

    /**
     * Absent properties become "", so the model never holds null for these string fields.
     */
    private fun propertyOrEmpty(properties: List<SpringProperty>, prefix: String, provider: String, propertyName: String): String {
        return propertyOrNull(properties, prefix, provider, propertyName) ?: ""
    }

    companion object {
        /**
         * The provider and registration prefixes end with a dot, so substringAfter yields the id
         * directly.
         */
        val SECURITY_CLIENT_PREFIX = "spring.security.oauth2.client"
        val SECURITY_PROVIDER_PREFIX = "${SECURITY_CLIENT_PREFIX}.provider."
        val SECURITY_REGISTRATION_PREFIX = "${SECURITY_CLIENT_PREFIX}.registration."

        fun getInstance(project: Project): OauthProvidersManager {
            return project.service()
        }
    }
}
