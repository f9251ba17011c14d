/*
 * Holds editable Active Directory connection settings as mutable defaults, with optional bean
 * models for mapping authorities and user details.
 */
package com.telsaria.ampsbb.security.userstorage

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

open class ActiveDirectoryAuthenticationModel(
        var host: String = "",
        var port: String = "389",
        var isSecure: Boolean = true,
        var domain: String = "",
        var rootDn: String = "",
        var searchFilter: String = "",
        var convertSubErrorCodesToExceptions: Boolean = false,
        var authoritiesMapper: BeanCreatorModel? = null,
        var userDetailsContextMapper: BeanCreatorModel? = null
) : UserStorageModel() {

    fun url(): String {
        val protocol = if (isSecure) "ldaps" else "ldap"
        return "$protocol://$host:$port"
    }
}
