/*
 * Builds a search scope for one module, starting from the module and its dependencies.
 */
package com.telsaria.ampsbb.structure.util

import com.intellij.openapi.module.Module
import com.intellij.psi.search.GlobalSearchScope

class ModuleGlobalSearchScopeBuilder(private val module: Module) : GlobalSearchScopeBuilder() {

    override fun build(): GlobalSearchScope {
        var scope = module.moduleWithDependenciesScope
        // Each flag adds its scope through union, so test sources and libraries add to the base
        // scope rather than replacing it.
        if (includeTests) {
            scope = scope.union(module.moduleTestSourceScope)
        }
        if (includeLibraries) {
            scope = scope.union(module.moduleWithLibrariesScope)
        }
        return scope
    }

}
