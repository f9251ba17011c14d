/*
 * Assembles the whole authorization server model for a module: the client list from
 * OauthAuthorizationServerClientReader, then the issuer and endpoint settings from the module's
 * property source. readModel creates the model and fills the clients first. Only when a property
 * source exists does it read the issuer key and delegate to getEndpoint, which copies each
 * endpoint URI property into a new Endpoint.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class OauthAuthorizationServerReader(project: Project) : HttpSecurityReader<OauthAuthorizationServerModel>(project) {

    override fun readModel(module: Module, configurationClass: UClass?): OauthAuthorizationServerModel {
        val model = OauthAuthorizationServerModel()
        // A new client reader is built here with this reader's project. It returns an empty list
        // when the module has no property source, so clients is an empty mutable list in that
        // case.
        model.clients = OauthAuthorizationServerClientReader(project).readModels(module, configurationClass).toMutableList()
        val propertySource = this.propertySource(module)
        // With no property source, issuer and endpoint keep whatever defaults the new model holds.
        propertySource?.let {
            propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.issuer")
                ?.let {
                    model.issuer = it
                }
            model.endpoint = getEndpoint(propertySource)
        }

        return model
    }

    /**
     * Each URI is copied verbatim only when its key is present; missing keys keep the Endpoint
     * defaults, and no validation or trimming is done.
     */
    private fun getEndpoint(propertySource: PropertySource): OauthAuthorizationServerModel.Endpoint {
        val endpoint = OauthAuthorizationServerModel.Endpoint()
        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.authorization-uri")
            ?.let {
                endpoint.authorizationUri = it
            }
        // The logout, client registration and user-info URIs sit under an extra oidc. segment,
        // unlike the other endpoint keys.
        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.oidc.logout-uri")
            ?.let {
                endpoint.logoutUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.oidc.client-registration-uri")
            ?.let {
                endpoint.clientRegistrationUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.oidc.user-info-uri")
            ?.let {
                endpoint.userInfoUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.device-authorization-uri")
            ?.let {
                endpoint.deviceAuthorizationUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.device-verification-uri")
            ?.let {
                endpoint.deviceVerificationUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.token-uri")
            ?.let {
                endpoint.tokenUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.jwk-set-uri")
            ?.let {
                endpoint.jwkSetUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.token-revocation-uri")
            ?.let {
                endpoint.tokenRevocationUri = it
            }

        propertySource.getPropertyValue("spring.security.oauth2.authorizationserver.endpoint.token-introspection-uri")
            ?.let {
                endpoint.tokenIntrospectionUri = it
            }
        return endpoint
    }
}
