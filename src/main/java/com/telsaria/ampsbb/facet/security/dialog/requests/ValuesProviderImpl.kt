/*
 * Supplies the dialog's suggestion lists for paths, roles and authorities from project services.
 * Each list is computed once, on first request, and reused afterwards.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.RoleService
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project

internal class ValuesProviderImpl(private val project: Project) : AuthorizeRequestsConfigurable.ValuesProvider {
    // The service is resolved eagerly; only the path lookup itself is deferred
    private val _paths: List<String> by lazy(EndpointsService.getInstance(project)::findAllPossiblePaths)

    /**
     * Gathers roles from every module, drops blank names, removes duplicates and sorts. For
     * example, [USER, "", ADMIN, USER] becomes [ADMIN, USER].
     */
    private val _roles: List<String> by lazy {
        ModuleManager.getInstance(project)
                .modules.let { modules ->
                    val roleService: RoleService = RoleService.getInstance(project)
                    modules.flatMap { roleService.collectRoles(it) }
                            .filter { it.isNotBlank() }
                            .distinct().sorted()
                }
    }

    /**
     * Uses the same pipeline as the roles list, but with collectAuthorities.
     */
    private val _authorities: List<String> by lazy {
        ModuleManager.getInstance(project)
                .modules.let { modules ->
                    val roleService: RoleService = RoleService.getInstance(project)
                    modules.flatMap { roleService.collectAuthorities(it) }
                            .filter { it.isNotBlank() }
                            .distinct().sorted()
                }
    }

    /**
     * The matcher argument is ignored, so every matcher gets the same path list.
     */
    override fun getPaths(matcher: Matcher): List<String> {
        return _paths
    }

    override fun getRoles(): List<String> {
        return _roles
    }

    override fun getAuthorities(): List<String> {
        return _authorities
    }

}
