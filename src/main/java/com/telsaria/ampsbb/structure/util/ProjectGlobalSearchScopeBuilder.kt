/*
 * Builds a project-wide search scope that starts from production sources. When the base builder's
 * flags are set before build, it joins test sources and library scopes onto that scope through
 * union.
 */
package com.telsaria.ampsbb.structure.util

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.search.ProjectScope

class ProjectGlobalSearchScopeBuilder(private val project: Project) : GlobalSearchScopeBuilder() {

    override fun build(): GlobalSearchScope {
        var scope = GlobalSearchScopes.projectProductionScope(project)
        if (includeTests) {
            scope = scope.union(GlobalSearchScopes.projectTestScope(project))
        }
        if (includeLibraries) {
            scope = scope.union(ProjectScope.getLibrariesScope(project))
        }
        return scope
    }

}
