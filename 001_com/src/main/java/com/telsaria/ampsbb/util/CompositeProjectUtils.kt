package com.telsaria.ampsbb.util

import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager

/**
 * Strips only the last ".main" suffix, so "app.main" becomes "app" and a name without it is
 * returned unchanged.
 */
fun Module.simpleName(): String = name.substringBeforeLast(".main")

/**
 * Sorted by full module name so callers get a stable order.
 */
fun Project.getAllModulesSorted(): List<Module> =
    ModuleProvider.getInstance(this).getProductionModules().sortedBy { it.name }

fun Project.getAllModulesSortedWithSources(): List<Module> =
    getAllModulesSorted().filter(::isNotEmptySourceRoots)

/**
 * Modules with no source roots at all are dropped from the sorted list.
 */
private fun isNotEmptySourceRoots(module: Module): Boolean {
    val moduleRootManager = ModuleRootManager.getInstance(module)
    val sourceRoots = moduleRootManager.sourceRoots
    val isNotEmpty = sourceRoots.isNotEmpty()
    return isNotEmpty
}
