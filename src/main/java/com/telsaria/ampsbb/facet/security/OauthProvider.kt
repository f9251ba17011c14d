/*
 * OAuth providers where isPredefined is false for AWS_COGNITO, KEYCLOAK and CUSTOM; provider names
 * are the lowercased captions.
 */
package com.telsaria.ampsbb.facet.security

import com.telsaria.ampintellij.util.enumCaption

enum class OauthProvider(private val isPredefined: Boolean = true) {
    AWS_COGNITO(isPredefined = false),
    GOOGLE,
    GITHUB,
    FACEBOOK,
    OKTA,
    KEYCLOAK(isPredefined = false),
    CUSTOM(isPredefined = false);

    fun isPredefined(): Boolean {
        return isPredefined
    }

    override fun toString(): String {
        return super.toString().enumCaption()
    }

    companion object {
        /**
         * Matches names case-insensitively against the lowercased captions and falls back to
         * CUSTOM, so any unmatched name yields CUSTOM.
         */
        fun fromProviderName(providerName: String): OauthProvider {
            return values().firstOrNull { it.toString().lowercase() == providerName.lowercase() }
                ?: CUSTOM
        }

        fun getAllProviderNames(): List<String> {
            return values().map { it.toString().lowercase() }
        }
    }
}
