/*
 * Holds the settings of one OAuth client registration for a provider as a mutable data class
 * extending SecurityModel; only name and provider must be given, and every other field starts
 * empty, null or false.
 */
package com.telsaria.ampsbb.security.oauth

import com.telsaria.ampsbb.facet.security.AuthenticationMethod
import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.SecurityModel

/**
 * As a data class, equality, hashCode and copy cover every constructor field, including
 * defaultModel, which holds another instance of this same type.
 */
data class OauthProviderModel(
        var name: String,
        var provider: OauthProvider,
        var providerName: String = "",
        var clientId: String = "",
        var clientSecret: String = "",
        var clientAuthenticationMethod: ClientAuthenticationMethod? = null,
        var authorizationGrantType: AuthorizationGrantType? = null,
        var redirectUri: String = "",
        var scope: String = "",
        var authorizationUri: String = "",
        var tokenUri: String = "",
        var userInfoUri: String = "",
        var userInfoAuthenticationMethod: AuthenticationMethod? = null,
        var userNameAttribute: String = "",
        var jwkSetUri: String = "",
        var issuerUri: String = "",
        var defaultModel: OauthProviderModel? = null,
        var isJwt: Boolean = false
) : SecurityModel()
