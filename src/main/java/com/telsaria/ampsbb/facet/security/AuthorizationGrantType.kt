/*
 * OAuth grant types with their protocol values; toString prefers the explicit caption, else it
 * captions the constant name, so JWT_BEARER shows JWT Bearer rather than its URN.
 */
package com.telsaria.ampsbb.facet.security

import com.telsaria.ampintellij.util.enumCaption

enum class AuthorizationGrantType(val value: String, private val caption: String? = null) {
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH_TOKEN("refresh_token"),
    CLIENT_CREDENTIALS("client_credentials"),
    PASSWORD("password"),
    JWT_BEARER("urn:ietf:params:oauth:grant-type:jwt-bearer", "JWT Bearer");

    override fun toString(): String {
        return caption ?: super.toString().enumCaption()
    }
}
