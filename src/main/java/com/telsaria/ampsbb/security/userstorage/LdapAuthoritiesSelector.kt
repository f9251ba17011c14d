/*
 * Choices for how LDAP authorities are chosen; the model defaults to NO_AUTHORITIES.
 */
package com.telsaria.ampsbb.security.userstorage

enum class LdapAuthoritiesSelector {
    NO_AUTHORITIES,
    GROUP,
    GROUP_WITH_HIERARCHY,
    CUSTOM
}
