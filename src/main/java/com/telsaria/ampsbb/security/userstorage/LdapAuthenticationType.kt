/*
 * Two LDAP authentication modes; LdapAuthenticationModel defaults to BIND.
 */
package com.telsaria.ampsbb.security.userstorage

enum class LdapAuthenticationType {
    BIND, PASSWORD
}
