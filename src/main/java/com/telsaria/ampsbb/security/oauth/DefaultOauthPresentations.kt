/*
 * Supplies display presentations for OAuth 2.0 provider configurations: one fixed presentation per
 * known provider, plus a fallback built for any other provider key. Every presentation shares one
 * category, one help id and the same visibility scopes. Only the name and icon differ, along with
 * an extra positional argument for Okta. Callers map a provider key to its presentation through
 * providerPresentation.
 */
package com.telsaria.ampsbb.security.oauth

import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampsbb.help.SpringHelpConstants.SpringDoc
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.util.SpringIcons

object DefaultOauthPresentations {
    /**
     * Category shared by every presentation in this object, including the fallback that
     * providerPresentation builds for unknown keys.
     */
    private const val CATEGORY = "OAuth 2.0 Provider"

    val GOOGLE = ConfigurationPresentation.Default(
            "Google",
            SpringIcons.Security.googleIcon,
            CATEGORY,
            SpringDoc.oauth,
            scopes = defaultOauthVisibilityScopes()
    )
    val GITHUB = ConfigurationPresentation.Default(
            "GitHub",
            SpringIcons.Security.githubIcon,
            CATEGORY,
            SpringDoc.oauth,
            scopes = defaultOauthVisibilityScopes()
    )
    val FACEBOOK = ConfigurationPresentation.Default(
            "Facebook",
            SpringIcons.Security.facebookIcon,
            CATEGORY,
            SpringDoc.oauth,
            scopes = defaultOauthVisibilityScopes()
    )

    /**
     * Unlike the other providers, passes a fifth positional argument to
     * ConfigurationPresentation.Default; the other presentations leave that parameter at its
     * default.
     */
    val OKTA = ConfigurationPresentation.Default(
            "Okta",
            SpringIcons.Security.oktaIcon,
            CATEGORY,
            SpringDoc.oauth,
            "OKTA Test",
            scopes = defaultOauthVisibilityScopes()
    )

    val KEYCLOAK = ConfigurationPresentation.Default(
            "Keycloak",
            SpringIcons.Security.keycloakIcon,
            CATEGORY,
            SpringDoc.oauth,
            scopes = defaultOauthVisibilityScopes()
    )

    val AWS_COGNITO = ConfigurationPresentation.Default(
            "AWS Cognito",
            SpringIcons.Security.awsIcon,
            CATEGORY,
            SpringDoc.oauth,
            scopes = defaultOauthVisibilityScopes()
    )

    /**
     * providerPresentation never returns this object; its icon, category and help id are reused
     * for presentations of unknown provider keys.
     */
    val CUSTOM = ConfigurationPresentation.Default(
            "Custom",
            SpringIcons.Security.customIcon,
            CATEGORY,
            SpringDoc.oauth,
            scopes = defaultOauthVisibilityScopes()
    )

    /**
     * Matching is exact and case-sensitive. For example, "google" returns the shared GOOGLE
     * object, but "Google" falls to the else branch and gets a newly built presentation with the
     * custom icon. That fallback is a new object on every call, so comparing it by identity with
     * the constants never matches.
     */
    fun providerPresentation(provider: String): ConfigurationPresentation {
        return when(provider) {
            "google" -> GOOGLE
            "github" -> GITHUB
            "facebook" -> FACEBOOK
            "okta" -> OKTA
            "keycloak" -> KEYCLOAK
            "aws_cognito" -> AWS_COGNITO
            else -> ConfigurationPresentation.Default(
                provider.capitalize(),
                CUSTOM.icon,
                CUSTOM.category,
                CUSTOM.helpId,
                scopes = defaultOauthVisibilityScopes()
            )
        }
    }


    /**
     * Builds a new list on every call, so each presentation holds its own list instance; all of
     * them enable the edit-configuration, tool-window and new-configuration scopes.
     */
    private fun defaultOauthVisibilityScopes() = listOf(
            ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
            ConfigurationPresentation.Scope.TOOL_WINDOW,
            ConfigurationPresentation.Scope.NEW_CONFIGURATION
    )
}
