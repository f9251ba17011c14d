@file:JvmName("BuildSystemModuleProviderKt")

package com.telsaria.ampsbb.model.dependency

import com.intellij.openapi.module.Module

/**
 * Checks resolved dependencies; false when no build system handles this module.
 */
fun Module.hasDependency(dependency: CandidateDependency): Boolean {
    val buildModule = BuildSystemModuleProvider.getBuildSystemModule(this)
    return buildModule?.hasResolvedDependency(dependency) ?: false
}

/**
 * Checks declared dependencies only; false when no build system handles this module.
 */
fun Module.hasDeclaredDependency(dependency: CandidateDependency): Boolean {
    val buildModule = BuildSystemModuleProvider.getBuildSystemModule(this)
    return buildModule?.hasDeclaredDependency(dependency) ?: false
}
