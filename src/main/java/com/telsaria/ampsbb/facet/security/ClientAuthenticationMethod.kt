/*
 * Client authentication methods with their protocol values; toString uses the explicit caption
 * when one is given, as for the two JWT entries, else it captions the constant name.
 */
package com.telsaria.ampsbb.facet.security

import com.telsaria.ampintellij.util.enumCaption

enum class ClientAuthenticationMethod(val value: String, private val caption: String? = null) {
    CLIENT_SECRET_BASIC("client_secret_basic"),
    CLIENT_SECRET_POST("client_secret_post"),
    CLIENT_SECRET_JWT("client_secret_jwt", "Client Secret JWT"),
    PRIVATE_KEY_JWT("private_key_jwt", "Private Key JWT"),
    NONE("none");

    override fun toString(): String {
        return caption ?: super.toString().enumCaption()
    }
}
