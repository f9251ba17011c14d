package com.telsaria.ampintellij.yc.connections

import yandex.cloud.sdk.auth.provider.CredentialProvider

interface YCConnection {

    fun getCredentialProvider(): CredentialProvider

    // Returns null if the token cannot be obtained; the provider is closed afterwards.
    fun getIamToken(): String? {
        // The provider is closed even on failure. Exceptions from get() become null, but
        // exceptions from getCredentialProvider() itself still propagate.
        return getCredentialProvider().use {
            runCatching { it.get()?.token }.getOrNull()
        }
    }
}

/**
 * Returns null when no YCConnectionType entry matches this connection's class.
 */
fun YCConnection.getType(): YCConnectionType? = YCConnectionType.getType(this)
