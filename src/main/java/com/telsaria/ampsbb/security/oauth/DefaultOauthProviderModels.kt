/*
 * Holds prefilled OAuth client settings for well-known providers and looks them up by
 * OauthProvider. Every preset uses the authorization-code grant and a client authentication
 * method, and fills whichever endpoint URIs, user-name attribute and scope apply to that provider.
 * Where the endpoints depend on the user's own tenant, the URI fields hold "E.g:" example text
 * with brace placeholders rather than a usable address. getDefaultModel is the lookup entry point
 * and returns null for providers without a preset.
 */
package com.telsaria.ampsbb.security.oauth

import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.OauthProvider

object DefaultOauthProviderModels {


    /**
     * Brace placeholders are left unresolved here. All six presets use this template, so changing
     * it changes the redirect URI of every one of them.
     */
    private const val DEFAULT_REDIRECT_URL = "{baseUrl}/{action}/oauth2/code/{registrationId}"

    /**
     * Only this preset sets both jwkSetUri and issuerUri to concrete addresses. Its scope, like
     * the others', is a single comma-separated string rather than a list.
     */
    val GOOGLE = OauthProviderModel(
            name = "Google",
            provider = OauthProvider.GOOGLE,
            providerName = "google",
            authorizationGrantType = AuthorizationGrantType.AUTHORIZATION_CODE,
            clientAuthenticationMethod = ClientAuthenticationMethod.CLIENT_SECRET_BASIC,
            authorizationUri = "https://accounts.google.com/o/oauth2/v2/auth",
            tokenUri = "https://www.googleapis.com/oauth2/v4/token",
            userInfoUri = "https://www.googleapis.com/oauth2/v3/userinfo",
            userNameAttribute = "sub",
            jwkSetUri = "https://www.googleapis.com/oauth2/v3/certs",
            scope = "openid, profile, email",
            issuerUri = "https://accounts.google.com",
            redirectUri = DEFAULT_REDIRECT_URL
    )

    /**
     * Sets no issuerUri or jwkSetUri, so those fields keep whatever defaults OauthProviderModel
     * declares; its scope is the single value "read:user".
     */
    val GITHUB = OauthProviderModel(
            name = "GitHub",
            provider = OauthProvider.GITHUB,
            providerName = "github",
            authorizationGrantType = AuthorizationGrantType.AUTHORIZATION_CODE,
            clientAuthenticationMethod = ClientAuthenticationMethod.CLIENT_SECRET_BASIC,
            authorizationUri = "https://github.com/login/oauth/authorize",
            tokenUri = "https://github.com/login/oauth/access_token",
            userInfoUri = "https://api.github.com/user",
            userNameAttribute = "id",
            scope = "read:user",
            redirectUri = DEFAULT_REDIRECT_URL
    )

    /**
     * The only preset using CLIENT_SECRET_POST instead of CLIENT_SECRET_BASIC; its userInfoUri
     * carries a fields query that selects id, name and email.
     */
    val FACEBOOK = OauthProviderModel(
            name = "Facebook",
            provider = OauthProvider.FACEBOOK,
            providerName = "facebook",
            authorizationGrantType = AuthorizationGrantType.AUTHORIZATION_CODE,
            clientAuthenticationMethod = ClientAuthenticationMethod.CLIENT_SECRET_POST,
            authorizationUri = "https://www.facebook.com/v2.8/dialog/oauth",
            tokenUri = "https://graph.facebook.com/v2.8/oauth/access_token",
            userInfoUri = "https://graph.facebook.com/me?fields=id,name,email",
            userNameAttribute = "id",
            scope = "public_profile, email",
            redirectUri = DEFAULT_REDIRECT_URL
    )

    /**
     * Only issuerUri is given, and it is example text with braces to replace; the authorization,
     * token and user-info URIs are left unset.
     */
    val OKTA = OauthProviderModel(
            name = "Okta",
            provider = OauthProvider.OKTA,
            providerName = "okta",
            authorizationGrantType = AuthorizationGrantType.AUTHORIZATION_CODE,
            clientAuthenticationMethod = ClientAuthenticationMethod.CLIENT_SECRET_BASIC,
            userNameAttribute = "sub",
            scope = "openid, profile, email",
            issuerUri = "E.g: https://{your okta domain}/oauth2/{default or authorizationServerId}",
            redirectUri = DEFAULT_REDIRECT_URL
    )

    /**
     * Like Okta, gives only an example issuerUri, and it is the one preset here that sets no
     * userNameAttribute.
     */
    val KEYCLOAK = OauthProviderModel(
            name = "Keycloak",
            provider = OauthProvider.KEYCLOAK,
            providerName = "keycloak",
            authorizationGrantType = AuthorizationGrantType.AUTHORIZATION_CODE,
            clientAuthenticationMethod = ClientAuthenticationMethod.CLIENT_SECRET_BASIC,
            scope = "openid",
            issuerUri = "E.g: https://{your keycloak domain}/realms/{your realm}",
            redirectUri = DEFAULT_REDIRECT_URL
    )

    /**
     * Every endpoint value here is "E.g:" text whose {user pool} and {AWS region} placeholders the
     * user must fill in; userInfoUri is not set at all.
     */
    val AWS_COGNITO = OauthProviderModel(
            name = "AWS Cognito",
            provider = OauthProvider.AWS_COGNITO,
            providerName = "aws_cognito",
            authorizationGrantType = AuthorizationGrantType.AUTHORIZATION_CODE,
            clientAuthenticationMethod = ClientAuthenticationMethod.CLIENT_SECRET_BASIC,
            scope = "openid",
            authorizationUri = "E.g: https://{user pool}.auth.{AWS region}.amazoncognito.com/oauth2/authorize",
            tokenUri = "E.g: https://{user pool}.auth.{AWS region}.amazoncognito.com/oauth2/token",
            userNameAttribute = "cognito:username",
            jwkSetUri = "E.g: https://cognito-idp.{AWS region}.amazonaws.com/{user pool}/.well-known/jwks.json",
            issuerUri = "E.g: https://cognito-idp.{AWS region}.amazonaws.com/{user pool}",
            redirectUri = DEFAULT_REDIRECT_URL
    )

    /**
     * Returns the same shared preset object on every call for a given provider. Any OauthProvider
     * value not listed falls to the else branch and yields null, so callers must handle a missing
     * preset.
     */
    fun getDefaultModel(provider: OauthProvider): OauthProviderModel? {
        return when (provider) {
            OauthProvider.GOOGLE -> GOOGLE
            OauthProvider.GITHUB -> GITHUB
            OauthProvider.FACEBOOK -> FACEBOOK
            OauthProvider.OKTA -> OKTA
            OauthProvider.KEYCLOAK -> KEYCLOAK
            OauthProvider.AWS_COGNITO -> AWS_COGNITO
            else -> null
        }
    }
}
