/*
 * Keeps stored persistence-unit data in step with module changes. When a module is removed, its
 * persistence units are deleted. When modules are renamed, the moduleName of matching units in
 * PersistenceUnitConfig is rewritten. Both jobs go through DumbService.runWhenSmart, so they run
 * only once indexing has finished.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnitConfig
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.ModuleListener
import com.intellij.openapi.project.Project
import com.intellij.util.Function

class PersistentUnitModuleListener : ModuleListener {

  override fun moduleRemoved(project: Project, module: Module) {
    // A module that is already disposed is skipped, and no cleanup is queued for it.
    if (module.isDisposed) {
      return
    }

    DumbService.getInstance(project).runWhenSmart {
      val service = PersistenceUnitLoader.getInstance(project)

      service.getPersistenceUnits(module).forEach {
        service.deletePersistenceUnit(it)
      }
    }
  }

  override fun modulesRenamed(
    project: Project,
    modules: List<Module>,
    oldNameProvider: Function<in Module, String>
  ) {
    DumbService.getInstance(project).runWhenSmart {
      val config = PersistenceUnitConfig.getInstance(project)
      val persistenceUnits = config.persistenceUnits

      for (module in modules) {
        // `fun` needs backticks because it is a Kotlin keyword. The provider returns the module's
        // name from before the rename.
        val oldName = oldNameProvider.`fun`(module)
        val newName = module.getName()

        // For example, when "core" is renamed to "core-api", every unit whose moduleName is "core"
        // gets "core-api". Units of other modules are left alone.
        persistenceUnits.forEach { persistenceUnit ->
          if (persistenceUnit.moduleName == oldName) {
            persistenceUnit.moduleName = newName
          }
        }
      }
    }
  }
}
