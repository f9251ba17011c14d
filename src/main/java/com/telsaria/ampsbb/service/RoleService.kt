/*
 * Gathers the role and authority names a module defines and decides whether an authority may reach
 * a secured element. Four sources feed collectAuthorities: anonymous-access configuration,
 * method-level endpoint security, the spring.security.user.roles property and authorize-requests
 * rules in web security configurations. It merges, deduplicates and sorts them, and collectRoles
 * builds on that list. The anonymous, endpoint, property and role collectors each cache their
 * result per module, under a key built from the module name, and drop it on any PSI modification.
 * The top-level string extensions add or strip the ROLE_ prefix these collectors rely on.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampsbb.facet.security.dialog.providers.AnonymousConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.AuthorizeRequestsProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.service.security.EndpointAuthority
import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.service.security.cachedModel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

@Service(Service.Level.PROJECT)
class RoleService(private val project: Project) {

    private val cacheManager: CachedValuesManager
    private val propertiesManager: PropertiesManager

    /**
     * Looked up on first use, so constructing this service does not request SecurityService.
     */
    private val securityService: SecurityService by lazy {
        project.service<SecurityService>()
    }

    init {
        cacheManager = CachedValuesManager.getManager(project)
        propertiesManager = PropertiesManager.getInstance(project)
    }

    /**
     * Keeps only ROLE_-prefixed entries of the merged authorities, prefix removed, so
     * ["ROLE_ADMIN", "read"] becomes ["ADMIN"].
     */
    fun collectRoles(module: Module): List<String> =
        cacheManager.getCachedValue(module, CacheKeyStore.getInstance(project).getKey("${module.name}.roles"), {
            val roles = collectAuthorities(module).extractRoles()

            CachedValueProvider.Result.create(roles, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)

    /**
     * Source order does not matter because the result is sorted, and a name found in several
     * sources appears once.
     */
    fun collectAuthorities(module: Module): List<String> {
        return listOf<List<String>>(
            anonymousAuthorities(module),
            endpointAuthorities(module),
            appPropertiesRoles(module),
            webSecurityAuthorities(module)
        )
            .flatten()
            .distinct()
            .sorted()
    }

    fun anonymousAuthorities(module: Module): List<String> =
        cacheManager.getCachedValue(module, CacheKeyStore.getInstance(project).getKey("${module.name}.anonymousRoles"), {
            // When several web security configurations define anonymous authorities, lastOrNull
            // keeps those of the last one. A configuration whose model has an empty authority list
            // still counts and suppresses the default below.
            val configuredRoles = securityService.collectWebSecurityConfigurations(module)
                .mapNotNull {
                    SecurityConfigurationProvider.provider(project, AnonymousConfigurationProvider::class.java)
                        .cachedModel(module, it)
                        ?.authorities
                }
                .lastOrNull()

            // Default anonymous authority when no configuration defines one
            val anonymousRoles = configuredRoles ?: listOf("ROLE_ANONYMOUS")

            CachedValueProvider.Result.create(anonymousRoles, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)

    private fun endpointAuthorities(module: Module): List<String> {
        return cacheManager.getCachedValue(module, CacheKeyStore.getInstance(project).getKey("${module.name}.endpointRoles"), {
            val endpointRoles = securityService.collectEndpointSecured(module)
                .flatMap { it.authorities }
                .flatMap {
                    val authorityValue = it.value
                    // Role values are trimmed and prefixed with ROLE_, and authority values are
                    // kept as written. Any other scope contributes its own text, unlike
                    // webSecurityAuthorities, where other scopes contribute nothing.
                    when (it.permissionScope) {
                        PermissionScope.Roles -> authorityValue.map { it.toRoleAuthority() }
                        PermissionScope.Authorities -> authorityValue
                        else -> listOf(it.permissionScope.text)
                    }
                }
                .distinct()

            CachedValueProvider.Result.create(endpointRoles, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    fun appPropertiesRoles(module: Module): List<String> =
        cacheManager.getCachedValue(module, CacheKeyStore.getInstance(project).getKey("${module.name}.appPropertiesRoles"), {
            // A missing default property source or property yields an empty list rather than null.
            val value = propertiesManager
                .getDefaultPropertySource(module)
                ?.findProperty("spring.security.user.roles")
                ?.value

            // Each comma-separated entry is trimmed and prefixed, so "admin, user" becomes
            // ["ROLE_admin", "ROLE_user"].
            val roles = value
                ?.split(",")
                ?.map { it.toRoleAuthority() }
                ?: emptyList<String>()

            CachedValueProvider.Result.create(roles, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)

    private fun webSecurityAuthorities(module: Module): List<String> {
        val securityConfigurers = securityService.collectWebSecurityConfigurations(module)
        return securityConfigurers.flatMap {
            // Each configurer's list is cached through cachedValue on that configurer, and a
            // configurer with no readable model contributes an empty list.
            it.cachedValue {
                SecurityConfigurationProvider.provider(project, AuthorizeRequestsProvider::class.java)
                    .modelReader()
                    .readModel(module, it)
                    ?.expressions
                    ?.map { it.permissionsBuilder }
                    ?.flatMap {
                        when (it.permissionScope) {
                            PermissionScope.Roles -> it.params.map { it.toRoleAuthority() }
                            PermissionScope.Authorities -> it.params
                            else -> emptyList<String>()
                        }
                    }
                    ?: emptyList()
            }
        }
    }

    /**
     * Splits entries by their negate flag and expands Roles and Authorities entries to authority
     * strings. Entries of every other scope are dropped here.
     */
    private fun filterAuthoritiesNegate(authorities: List<EndpointAuthority>, negate: Boolean): List<String> =
        authorities
            .filter { it.negate == negate }
            .flatMap {
                when (it.permissionScope) {
                    PermissionScope.Roles -> it.value.map { it.toRoleAuthority() }
                    PermissionScope.Authorities -> it.value
                    else -> listOf<String>()
                }
            }

    /**
     * An element with no authority entries counts as not secured by any authority, so this returns
     * false.
     */
    fun isSecuredByAuthority(authority: String, isAnonymous: Boolean, securedElementInfo: SecuredElementInfo): Boolean {
        if (securedElementInfo.authorities.isEmpty()) {
            return false
        }

        val inAuthorities = filterAuthoritiesNegate(securedElementInfo.authorities, false)
        val notInAuthorities = filterAuthoritiesNegate(securedElementInfo.authorities, true)
        // Any non-negated role or authority makes plain membership decide, and scope rules are
        // ignored. For example, a hasRole ADMIN entry admits "ROLE_ADMIN" and nothing else.
        if (inAuthorities.isNotEmpty()) {
            return inAuthorities.contains(authority)
        }

        // With only negated role or authority entries, a listed authority is refused and every
        // other authority falls through to the scope checks.
        if (notInAuthorities.contains(authority)) {
            return false
        }

        // Every remaining scope-based rule must permit access
        for (endpointAuthority in securedElementInfo.authorities) {
            // Role and authority entries yield null here; they were already checked against the
            // negated lists above, so they count as permitted. Other null results are refused.
            val result: Boolean? = when (endpointAuthority.permissionScope) {
                PermissionScope.PermitAll -> true
                PermissionScope.DenyAll -> false
                PermissionScope.Authenticated -> !isAnonymous
                PermissionScope.FullyAuthenticated -> !isAnonymous
                PermissionScope.Anonymous -> isAnonymous
                else -> null
            }

            // A negated entry flips its scope result. For example, a negated Anonymous entry with
            // isAnonymous false gives false, which flips to permitted.
            val isPermitted = result
                ?.let {
                    if (endpointAuthority.negate) !it else it
                }
                ?: (endpointAuthority.permissionScope == PermissionScope.Roles ||
                    endpointAuthority.permissionScope == PermissionScope.Authorities)

            if (!isPermitted) {
                return false
            }
        }

        // Reached only when every entry passed, or when the only entries were negated role or
        // authority entries that did not name this authority.
        return true
    }

    companion object {
        fun getInstance(project: Project): RoleService =
            project.service<RoleService>()
    }
}

/**
 * Drops non-role entries rather than failing on them, and order is preserved.
 */
fun List<String>.extractRoles(): List<String> =
    this
        .filter { it.isRole() }
        .map { it.substringAfter("ROLE_") }

fun String.isRole(): Boolean = this.startsWith("ROLE_")

/**
 * Trims before prefixing, so " admin" becomes "ROLE_admin". A value that already carries the
 * prefix gets a second one.
 */
fun String.toRoleAuthority(): String = "ROLE_${this.trim()}"

/**
 * Text without the ROLE_ prefix comes back trimmed but otherwise unchanged, because substringAfter
 * returns the whole string when the delimiter is missing.
 */
fun String.authorityToRole(): String = this.trim().substringAfter("ROLE_")
