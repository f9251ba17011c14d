/*
 * Category labels that providers pass as the category of their ConfigurationPresentation.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

class SecurityCategories {
    companion object {
        const val OAUTH_PROVIDERS = "OAuth 2.0 Provider"
        const val HTTP_SECURITY = "HTTP Security"
        const val USER_STORAGE = "User Storage"
        const val AUTHORIZATION = "Authorization"
    }
}
