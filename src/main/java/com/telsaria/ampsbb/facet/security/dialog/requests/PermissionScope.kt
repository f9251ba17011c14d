/*
 * Lists the access rules a user can pick for a request pattern in the security wizard. Each rule
 * pairs display text and a description from SpringSecurityBundle with the name of the builder
 * method to emit. PermissionsBuilder reads builderMethodName or singleParamMethodAltName from the
 * chosen constant to produce the generated call.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampjpb.ui.Presentable
import com.telsaria.ampsbb.msg.SpringSecurityBundle

/**
 * The boot3 flag defaults to true, and only IpAddresses passes false. The secured flag is false
 * only for PermitAll, Anonymous and FullyAuthenticated, and true for every other constant.
 */
@Suppress("UnstableApiUsage")
enum class PermissionScope(override val text: String,
                           val builderMethodName: String,
                           override val description: String?,
                           val secured: Boolean,
                           val boot3: Boolean = true) : Presentable {
    PermitAll(SpringSecurityBundle.message("security.wizard.authorization.permission.permit.all"),
            "permitAll",
            SpringSecurityBundle.message("security.wizard.authorization.permission.permit.all.desc"), false),
    Authenticated(SpringSecurityBundle.message("security.wizard.authorization.permission.authenticated"),
            "authenticated",
            SpringSecurityBundle.message("security.wizard.authorization.permission.authenticated.desc"), true),
    Roles(SpringSecurityBundle.message("security.wizard.authorization.permission.roles"),
            "hasAnyRole",
            SpringSecurityBundle.message("security.wizard.authorization.permission.roles.desc"), true),
    Authorities(SpringSecurityBundle.message("security.wizard.authorization.permission.authorities"),
            "hasAnyAuthority",
            SpringSecurityBundle.message("security.wizard.authorization.permission.authorities.desc"), true),
    /**
     * This is the one constant that overrides the boot3 default, passing false as the last
     * argument.
     */
    IpAddresses(SpringSecurityBundle.message("security.wizard.authorization.permission.ip.addresses"),
            "hasIpAddress",
            SpringSecurityBundle.message("security.wizard.authorization.permission.ip.addresses.desc"), true, false),
    RememberMe(SpringSecurityBundle.message("security.wizard.authorization.permission.remember.me"),
            "rememberMe",
            SpringSecurityBundle.message("security.wizard.authorization.permission.remember.me.desc"), true),
    DenyAll(SpringSecurityBundle.message("security.wizard.authorization.permission.deny.all"),
            "denyAll",
            SpringSecurityBundle.message("security.wizard.authorization.permission.deny.all.desc"), true),
    Anonymous(SpringSecurityBundle.message("security.wizard.authorization.permission.anonymous"),
            "anonymous",
            SpringSecurityBundle.message("security.wizard.authorization.permission.anonymous.desc"), false),
    FullyAuthenticated(SpringSecurityBundle.message("security.wizard.authorization.permission.fully.authenticated"),
            "fullyAuthenticated",
            SpringSecurityBundle.message("security.wizard.authorization.permission.fully.authenticated.desc"), false);


    /**
     * Gives the method name to use when exactly one parameter is given. Roles maps hasAnyRole to
     * hasRole, and Authorities maps hasAnyAuthority to hasAuthority. Every other scope,
     * IpAddresses included, keeps the same name as builderMethodName.
     */
    val singleParamMethodAltName
        get() = when (this) {
            Roles -> "hasRole"
            Authorities -> "hasAuthority"
            IpAddresses -> "hasIpAddress"
            else -> builderMethodName
        }


}
