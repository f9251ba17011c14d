/*
 * Stored connection that authenticates with a service account key held in memory rather than read
 * from a file.
 */
package com.telsaria.ampintellij.yc.connections

import com.telsaria.ampintellij.yc.client.YCServiceAccountKey

import yandex.cloud.sdk.auth.Auth
import yandex.cloud.sdk.auth.jwt.ServiceAccountKey
import yandex.cloud.sdk.auth.provider.CredentialProvider

class YCServiceAccountKeyConnection(
    name: String,
    config: YCConnectionConfig,
    val serviceAccountKey: YCServiceAccountKey
) : StoredYCConnection(name, config) {
    /**
     * Copies the six key fields into the SDK ServiceAccountKey and builds a new provider on every
     * call, because getIamToken closes the provider it receives.
     */
    override fun getCredentialProvider(): CredentialProvider {
        return Auth.apiKeyBuilder()
            .serviceAccountKey(ServiceAccountKey(
                serviceAccountKey.keyId,
                serviceAccountKey.serviceAccountId,
                serviceAccountKey.createdAt,
                serviceAccountKey.keyAlgorithm,
                serviceAccountKey.publicKey,
                serviceAccountKey.privateKey
            ))
            .build()
    }
}
