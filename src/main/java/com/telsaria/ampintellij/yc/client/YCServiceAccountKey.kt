/*
 * Maps the snake_case fields of a service account key JSON document onto Kotlin properties, then
 * converts the result to the SDK's key type.
 */
package com.telsaria.ampintellij.yc.client

import com.fasterxml.jackson.annotation.JsonProperty
import yandex.cloud.sdk.auth.jwt.ServiceAccountKey

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor that
 * Jackson can use before filling fields.
 */
data class YCServiceAccountKey(
    @field:JsonProperty("id")
    var keyId: String? = null,
    @field:JsonProperty("service_account_id")
    var serviceAccountId: String? = null,
    @field:JsonProperty("created_at")
    var createdAt: String? = null,
    @field:JsonProperty("key_algorithm")
    var keyAlgorithm: String? = null,
    @field:JsonProperty("public_key")
    var publicKey: String? = null,
    @field:JsonProperty("private_key")
    var privateKey: String? = null
) {
    /**
     * Passes the fields in constructor order, with any nulls left unchanged.
     */
    fun toServiceAccountKey(): ServiceAccountKey {
        return ServiceAccountKey(keyId, serviceAccountId, createdAt, keyAlgorithm, publicKey, privateKey)
    }
}
