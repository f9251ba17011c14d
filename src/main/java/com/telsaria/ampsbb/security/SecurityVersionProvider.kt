/*
 * Finds the highest spring-security-core version resolved by any production module of the project
 * that owns the given module. Each production module with a build-system module contributes its
 * first matching resolved dependency. Versions that fail to parse are dropped, and the maximum
 * wins; null means no module yields one.
 */
package com.telsaria.ampsbb.security

import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version

object SecurityVersionProvider {
    /**
     * Delegates to the project-wide lookup, so the result does not depend on which module of the
     * project is passed.
     */
    fun getSecurityVersion(module: Module): Version? {
        return getSecurityVersion(module.project)
    }

    private fun getSecurityVersion(project: Project): Version? {
        val securityDependency =
            CandidateDependency("org.springframework.security", "spring-security-core", CandidateDependencyScope.COMPILE)

        return ModuleProvider.getInstance(project).productionModules
                .mapNotNull { module ->
                    BuildSystemModuleProvider.getBuildSystemModule(module)?.let {
                        // Matching compares only group and artifact, so the COMPILE scope on the
                        // candidate plays no part, and only the first match per module counts.
                        it.resolvedDependencies.firstOrNull { dependency ->
                            dependency.groupId == securityDependency.groupId && dependency.artifactId == securityDependency.artifactId
                        }
                    }
                }
                .mapNotNull { Version.parseVersion(it.version) }
                .maxOrNull()
    }
}
