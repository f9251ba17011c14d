/*
 * Turns the OAuth token given at construction into a credential provider for this stored
 * connection.
 */
package com.telsaria.ampintellij.yc.connections

import yandex.cloud.sdk.auth.Auth
import yandex.cloud.sdk.auth.provider.CredentialProvider

/**
 * Connection authenticated with an OAuth token.
 */
class YCTokenConnection(name: String, config: YCConnectionConfig, val token: String) : StoredYCConnection(name, config) {

    override fun getCredentialProvider(): CredentialProvider {
        // Each call builds a new provider from the same token; none is cached.
        return Auth.oauthTokenBuilder().oauth(token).build()
    }
}
