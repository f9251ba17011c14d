/*
 * Holds the fields of an error body and checks its error code for known values, ignoring case.
 */
package com.telsaria.ampintellij.http.response

open class ErrorDescriptionResponse(
        val error: String?,  //can be invalid_token, invalid_grant
        val error_description: String?,
        val details: String?
) {
    fun isInvalidToken(): Boolean = containsError("invalid_token")
    fun isInvalidGrant(): Boolean = containsError("invalid_grant")

    /**
     * This is a substring match, and a null error gives false.
     */
    private fun containsError(errorName: String) = error?.contains(errorName, ignoreCase = true) ?: false
}
