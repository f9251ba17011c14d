/*
 * Creates connections that are not backed by stored settings, either from a raw OAuth token or
 * from a service account key file path. The lambda runs on each getCredentialProvider call, so
 * every call yields a fresh provider. This matters because getIamToken closes the provider it
 * uses.
 */
package com.telsaria.ampintellij.yc.connections

import java.nio.file.Path

import yandex.cloud.sdk.auth.Auth
import yandex.cloud.sdk.auth.provider.CredentialProvider

class TempYCConnection(
    private val credentialProvider: () -> CredentialProvider
) : YCConnection {

    override fun getCredentialProvider(): CredentialProvider {
        return credentialProvider()
    }

    companion object {
        fun forToken(token: String): TempYCConnection {
            return TempYCConnection {
                Auth.oauthTokenBuilder()
                    .oauth(token)
                    .build()
            }
        }

        fun forServiceAccountKeyFile(saKeyFilePath: Path): TempYCConnection {
            return TempYCConnection {
                Auth.apiKeyBuilder()
                    .fromFile(saKeyFilePath)
                    .build()
            }
        }
    }
}
