/*
 * Holds editable settings for an LDAP user storage as mutable properties with defaults. url()
 * joins the scheme, host, port and base DN into one connection string.
 */
package com.telsaria.ampsbb.security.userstorage

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

open class LdapAuthenticationModel(
        var host: String = "",
        var port: String = "389",
        var isSecure: Boolean = true,
        var baseDn: String = "",
        var anonymousAccess: Boolean = true,
        var managerDn: String = "",
        var managerPassword: String = "",
        var authenticationType: LdapAuthenticationType = LdapAuthenticationType.BIND,
        var passwordEncoder: BeanCreatorModel? = null,
        var userDnPatterns: List<String> = listOf(),
        var authoritiesSelector: LdapAuthoritiesSelector = LdapAuthoritiesSelector.NO_AUTHORITIES,
        var groupSearchBase: String = "",
        var ldapAuthoritiesPopulator: BeanCreatorModel? = null,
        var authoritiesMapper: BeanCreatorModel? = null,
        var userDetailsContextMapper: BeanCreatorModel? = null
) : UserStorageModel() {

    /**
     * The port string and base DN are inserted unchecked, so empty values still yield a string.
     * Toggling isSecure changes only the scheme, so the default port 389 stays unless edited too.
     */
    fun url(): String {
        return (if (isSecure) "ldaps" else "ldap") + "://$host:$port/$baseDn"
    }
}
