/*
 * Finds the build system model for a module by asking each provider registered for the project in
 * turn and keeping the first non-null result. PSI elements are first mapped to their module, and
 * the Module extensions below answer false when no provider matches.
 */
package com.telsaria.ampsbb.model.dependency

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

interface BuildSystemModuleProvider {
    fun getBuildSystem(module: Module): BuildSystemModule?

    companion object {
        val EP_NAME: ProjectExtensionPointName<BuildSystemModuleProvider> =
                ProjectExtensionPointName("com.telsaria.ampsbb.buildSystemModuleProvider")

        fun getBuildSystemModule(module: Module): BuildSystemModule? {
            val project = module.project
            // Providers are asked in extension order and the search stops at the first match, so
            // an earlier provider shadows later ones.
            return EP_NAME.getExtensions(project).firstNotNullOfOrNull { it.getBuildSystem(module) }
        }

        fun getBuildSystemModule(element: PsiElement): BuildSystemModule? {
            return ModuleUtilCore.findModuleForPsiElement(element)?.let { getBuildSystemModule(it) }
        }
    }
}

fun Module.hasDependency(dependency: CandidateDependency): Boolean {
    val buildModule = BuildSystemModuleProvider.getBuildSystemModule(this)
    // Matches on group and artifact id only, so version and scope are ignored.
    return buildModule?.hasResolvedDependency(dependency) ?: false
}

fun Module.hasDeclaredDependency(dependency: CandidateDependency): Boolean {
    val buildModule = BuildSystemModuleProvider.getBuildSystemModule(this)
    return buildModule?.hasDeclaredDependency(dependency) ?: false
}
