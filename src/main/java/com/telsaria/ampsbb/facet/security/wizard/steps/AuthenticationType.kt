/*
 * Enumerates six authentication kinds as plain constants that carry no extra data.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

enum class AuthenticationType {
    HTTP_SESSION_STATEFUL,
    JWT_STATELESS,
    OIDC_STATEFUL,
    OAUTH_AUTHORIZATION_SERVER,
    LDAP_STATEFUL,
    CUSTOM
}
