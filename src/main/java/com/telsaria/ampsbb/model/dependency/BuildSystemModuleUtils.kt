/*
 * Collects build system models across the project by looking up each module's root module, so
 * nested modules share their root's model. Models that use the same config file are merged into
 * one entry.
 */
package com.telsaria.ampsbb.model.dependency

import com.telsaria.ampintellij.module.HModule
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project

object BuildSystemModuleUtils {
    fun collectBuildSystemModules(project: Project): Set<BuildSystemModule> {
        return ModuleManager.getInstance(project)
            .modules
            .mapNotNull { BuildSystemModuleProvider.getBuildSystemModule(HModule.of(it).getRootModule()) }
            .distinctBy { it.config }
            .toSet()
    }

    fun hasBuildSystem(module: Module): Boolean {
        return BuildSystemModuleProvider.getBuildSystemModule(HModule.of(module).getRootModule()) != null
    }

    /**
     * True when at least one module in the project resolves to a build system model.
     */
    fun hasBuildSystem(project: Project): Boolean {
        return collectBuildSystemModules(project).isNotEmpty()
    }
}
