/*
 * Sealed base for API-related exceptions; message and cause default to null.
 */
package com.telsaria.ampintellij.util

sealed class ApiException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
