/*
 * Sealed base for OAuth failures; message and cause default to null.
 */
package com.telsaria.ampintellij.util

sealed class OAuthException(
    message: String? = null,
    cause: Throwable? = null
): Exception(message, cause)
