package com.telsaria.ampintellij.yc.connections

import yandex.cloud.sdk.auth.Auth
import yandex.cloud.sdk.auth.provider.CredentialProvider

/**
 * Connection authenticated with an OAuth token. It passes null as the third base argument.
 */
class YCTokenConnection(name: String, config: YCConnectionConfig, val token: String) : StoredYCConnection(name, config, null) {

    override val credentialProvider: CredentialProvider
        get() {
            return Auth.oauthTokenBuilder().oauth(token).build()
        }
}
