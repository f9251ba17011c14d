/*
 * Immutable named pairing of an access key id with its secret.
 */
package com.telsaria.ampintellij.yc.connections

data class YCStaticAccessKey(
    val name: String,
    val accessKeyId: String,
    val secretKey: String,
)
