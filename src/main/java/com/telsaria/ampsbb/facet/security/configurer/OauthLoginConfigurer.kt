/*
 * Writes the oauth2Login part of a Spring Security HTTP configuration from an OauthLoginModel.
 * buildHttpSecurity opens a security writer on the given method and resets the oauth2Login
 * configuration. Unless the login is disabled, it then writes each non-blank URL, each endpoint
 * base URI and each bean reference from the model, in a fixed order. Endpoint URIs are first moved
 * into application properties. Handler, repository and service settings are first turned into
 * beans in the containing class.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.oauth.OauthLoginModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class OauthLoginConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<OauthLoginModel> {
    /**
     * Nothing happens at configure time; every change to the code comes from buildHttpSecurity.
     */
    override fun doConfigure() {
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Without a containing class there is no place for extracted properties or created beans,
        // so nothing is written.
        val configurationClass = uMethod.getContainingUClass() ?: return
        // Only the first model is used. An empty collection, or a first element of another type,
        // makes this line throw.
        val model = models.first() as OauthLoginModel
        project.service<SecurityService>().securityWriter(uMethod, "oauth2Login") {
            // Both steps run before the disabled check, so a disabled login also gets them before
            // disable is written.
            clearConfiguration()
            createConfiguration()
            // a disabled login gets no further settings
            if (model.disabled) {
                write("disable")
                return@securityWriter
            }
            // Blank strings such as "" or "   " count as unset, so these four URL settings are
            // written only when they hold visible text.
            if (model.loginPage.isNotBlank()) {
                writeQuoted("loginPage") { model.loginPage }
            }
            if (model.failureUrl.isNotBlank()) {
                writeQuoted("failureUrl") { model.failureUrl }
            }
            if (model.loginProcessingUrl.isNotBlank()) {
                writeQuoted("loginProcessingUrl") { model.loginProcessingUrl }
            }
            if (model.defaultSuccessUrl.isNotBlank()) {
                writeQuoted("defaultSuccessUrl") { model.defaultSuccessUrl }
            }
            if (model.authorizationEndpoint.isNotBlank()) {
                // The endpoint is stored as an application property under the app prefix plus
                // .oauth.authorization-endpoint, named authorizationOauthEndpoint in the class.
                // The value that comes back is written in place of the raw model value.
                val authorizationEndpoint = extractToApplicationProperty(
                        configurationClass,
                        propertySource,
                        "authorizationOauthEndpoint",
                        "${defaultAppPrefix()}.oauth.authorization-endpoint",
                        model.authorizationEndpoint
                )
                // The two-name form writes baseUri inside the authorizationEndpoint group. The
                // request resolver and request repository later go into the same group.
                write("authorizationEndpoint", "baseUri") { authorizationEndpoint }
            }
            if (model.redirectionEndpoint.isNotBlank()) {
                val redirectionEndpoint = extractToApplicationProperty(
                        configurationClass,
                        propertySource,
                        "redirectionOauthEndpoint",
                        "${defaultAppPrefix()}.oauth.redirection-endpoint",
                        model.redirectionEndpoint
                )
                write("redirectionEndpoint", "baseUri") { redirectionEndpoint }
            }
            // A bean setting is skipped on its own when its model is null or no bean reference
            // comes back, so one failure does not stop the settings after it.
            model.authenticationDetailsSource?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("authenticationDetailsSource") { beanReference }
            }
            model.successHandler?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("successHandler") { beanReference }
            }
            model.failureHandler?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("failureHandler") { beanReference }
            }
            model.clientRegistrationRepository?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("clientRegistrationRepository") { beanReference }
            }
            model.authorizedClientRepository?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("authorizedClientRepository") { beanReference }
            }
            model.authorizedClientService?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("authorizedClientService") { beanReference }
            }
            model.accessTokenResponseClient?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                // The access token response client is the only bean written into the tokenEndpoint
                // group.
                write("tokenEndpoint", "accessTokenResponseClient") { beanReference }
            }
            model.authorizationRequestResolver?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("authorizationEndpoint", "authorizationRequestResolver") { beanReference }
            }
            model.authorizationRequestRepository?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("authorizationEndpoint", "authorizationRequestRepository") { beanReference }
            }
            // userService, oidcUserService and userAuthoritiesMapper all go into the
            // userInfoEndpoint group, in this order.
            model.userService?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("userInfoEndpoint", "userService") { beanReference }
            }
            model.oidcUserService?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("userInfoEndpoint", "oidcUserService") { beanReference }
            }
            model.userAuthoritiesMapper?.let { creatorModel ->
                val beanReference = createAndGetBeanReference(creatorModel, configurationClass) ?: return@let
                write("userInfoEndpoint", "userAuthoritiesMapper") { beanReference }
            }
        }
    }
}
