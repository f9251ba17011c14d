/*
 * Keeps a project's OAuth authorization server setup in step with the security model. doConfigure
 * writes issuer and endpoint properties, and buildHttpSecurity adds
 * OAuth2AuthorizationServerConfiguration to the imports of the class that holds the given method.
 * Only the first OauthAuthorizationServerModel is read, and configuring it also runs the client
 * configurer.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.palette.bean.importedConfigurations
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class OauthAuthorizationServerConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<OauthAuthorizationServerModel> {
    companion object {
        /**
         * Shared root of every property key written below; for example, the issuer goes to
         * spring.security.oauth2.authorizationserver.issuer.
         */
        const val PROPERTIES_PREFIX = "spring.security.oauth2.authorizationserver"
    }

    override fun doConfigure() {
        // Without a server model nothing is written and the client configurer does not run.
        // Without a property source only the properties are skipped, and the client part is still
        // configured. The client configurer gets this configurer's parent, not this configurer.
        model.securityModels.filterIsInstance<OauthAuthorizationServerModel>().firstOrNull()?.let { authServerModel ->
            propertySource?.let {
                // Unlike the endpoint keys in writeEndpoint, the issuer is written without a
                // default value.
                it.updateOrDeleteProperty("$PROPERTIES_PREFIX.issuer") { authServerModel.issuer }
                writeEndpoint(it, authServerModel.endpoint)
            }
            // the client part is configured together with the authorization server
            OauthAuthorizationClientConfigurer(model, hModule, parent).configure()
        }
    }

    private fun writeEndpoint(propertySource: PropertySource, endpoint: OauthAuthorizationServerModel.Endpoint) {
        // Each of the ten endpoint keys gets the model's value, the flag false and the field of
        // the same name from Endpoint.DEFAULT, so the keys and the fields must stay paired one to
        // one.
        val defaultValues = OauthAuthorizationServerModel.Endpoint.DEFAULT
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.authorization-uri", endpoint.authorizationUri, false, defaultValues.authorizationUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.oidc.logout-uri", endpoint.logoutUri, false, defaultValues.logoutUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.oidc.client-registration-uri", endpoint.clientRegistrationUri, false, defaultValues.clientRegistrationUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.oidc.user-info-uri", endpoint.userInfoUri, false, defaultValues.userInfoUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.device-authorization-uri", endpoint.deviceAuthorizationUri, false, defaultValues.deviceAuthorizationUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.device-verification-uri", endpoint.deviceVerificationUri, false, defaultValues.deviceVerificationUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.token-uri", endpoint.tokenUri, false, defaultValues.tokenUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.jwk-set-uri", endpoint.jwkSetUri, false, defaultValues.jwkSetUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.token-revocation-uri", endpoint.tokenRevocationUri, false, defaultValues.tokenRevocationUri)
        propertySource.updateOrDeleteProperty("${PROPERTIES_PREFIX}.endpoint.token-introspection-uri", endpoint.tokenIntrospectionUri, false, defaultValues.tokenIntrospectionUri)
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        val configurationClass = uMethod.getContainingUClass() ?: return
        // When the method has no containing class, or the server configuration class cannot be
        // found in the project's libraries, the method returns without writing anything.
        val oauthConfiguration = project.findLibraryClass("org.springframework.security.oauth2.server.authorization.config.annotation.web.configuration.OAuth2AuthorizationServerConfiguration") ?: return
        // import the server configuration unless the class already imports it
        val existingConfigurations = configurationClass.importedConfigurations()
        // The contains check keeps the class from getting the same import twice when this runs
        // again. A null BeanWriter also leaves the class unchanged.
        if (!existingConfigurations.contains(oauthConfiguration)) {
            BeanWriter.getInstance(configurationClass.javaPsi)?.appendImportConfiguration(configurationClass.javaPsi, listOf(oauthConfiguration))
        }
    }
}
