/*
 * Holds an OAuth authorization server's settings as a mutable tree: an issuer, a set of endpoint
 * paths and a list of clients, each with registration details and token settings. Every
 * constructor parameter has a default, except a client's name, so objects can be built nearly
 * empty and filled in field by field. Separate DEFAULT companion values carry populated presets.
 * Both the server model and each client extend SecurityModel.
 */
package com.telsaria.ampsbb.security.oauthserver

import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.security.SecurityModel

/**
 * The default endpoint is built with empty paths, not from Endpoint.DEFAULT.
 */
class OauthAuthorizationServerModel(
    var issuer: String = "",
    var endpoint: Endpoint = Endpoint(),
    var clients: MutableList<Client> = mutableListOf()
) : SecurityModel() {

    class Endpoint(
        var authorizationUri: String = "",
        var deviceAuthorizationUri: String = "",
        var deviceVerificationUri: String = "",
        var tokenUri: String = "",
        var jwkSetUri: String = "",
        var tokenRevocationUri: String = "",
        var tokenIntrospectionUri: String = "",
        var logoutUri: String = "",
        var clientRegistrationUri: String = "",
        var userInfoUri: String = "",
    ) {
        companion object {
            /**
             * The arguments are positional, so their order must match the constructor's
             * parameters: for example, the fifth path is assigned to jwkSetUri.
             */
            val DEFAULT = Endpoint(
                "/oauth2/authorize",
                "/oauth2/device_authorization",
                "/oauth2/device_verification",
                "/oauth2/token",
                "/oauth2/jwks",
                "/oauth2/revoke",
                "/oauth2/introspect",
                "/connect/logout",
                "/connect/register",
                "/userinfo"
            )
        }
    }

    class Client(
        var name: String,
        var registration: Registration = Registration(),
        var token: Token = Token(),
        var requireProofKey: Boolean = false,
        var requireAuthorizationConsent: Boolean = false,
        var tokenEndpointAuthenticationSigningAlgorithm: SignatureAlgorithm? = SignatureAlgorithm.RS256,
        var isNew: Boolean = false
    ) : SecurityModel() {

        companion object {
            /**
             * Only the name, token and signing algorithm are set, so the registration stays empty
             * and both require flags stay false.
             */
            val DEFAULT = Client(
                name = "",
                token = Token.DEFAULT,
                tokenEndpointAuthenticationSigningAlgorithm = SignatureAlgorithm.RS256
            )
        }

        class Registration(
            var clientId: String = "",
            var clientSecret: String = "",
            var encodeSecret: Boolean = true,
            var clientAuthenticationMethods: Set<String> = setOf(),
            var authorizationGrantTypes: Set<String> = setOf(),
            var redirectUris: Set<String> = setOf(),
            var postLogoutRedirectUris: Set<String> = setOf(),
            var scopes: Set<String> = setOf()
        )

        /**
         * Every lifetime defaults to -1 here, while Token.DEFAULT supplies concrete values.
         */
        class Token(
            var authorizationCodeTimeToLive: Int = -1,
            var accessTokenTimeToLive: Int = -1,
            var deviceCodeTimeToLive: Int = -1,
            var refreshTokenTimeToLive: Int = -1,
            var reuseRefreshTokens: Boolean = true,
            var idTokenSignatureAlgorithm: SignatureAlgorithm? = SignatureAlgorithm.RS256,
        ) {
            companion object {
                /**
                 * By position, the authorization code, access token and device code lifetimes are
                 * each 300, the refresh token lifetime is 3600, refresh tokens are reused, and ID
                 * tokens use RS256.
                 */
                val DEFAULT = Token(300, 300, 300, 3600, true, SignatureAlgorithm.RS256)
            }
        }
    }
}
