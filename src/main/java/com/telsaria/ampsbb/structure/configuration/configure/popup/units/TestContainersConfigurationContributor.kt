/*
 * Offers a "Testcontainers" group of popup actions, one per TestcontainersLibrary entry, and each
 * one adds that library to a module through TestcontainersLibraryConfigurer. A module in the event
 * context narrows both update and doActionPerformed to that module; without one, they consider the
 * project's production modules. The installed-library check in notContainsLibrary, backed by
 * TestcontainersLibrary.findInstalledLibraries, decides both whether the action is shown and which
 * modules are offered for selection.
 */
package com.telsaria.ampsbb.structure.configuration.configure.popup.units

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.facet.testcontainers.TestcontainersLibraryConfigurer
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.configuration.configure.popup.ConfigurationContributor
import com.telsaria.ampsbb.structure.configuration.configure.popup.TestcontainersLibrary
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module

class TestContainersConfigurationContributor : ConfigurationContributor {
    override val category: String = "Testcontainers"

    override fun getActions(): Collection<AnAction> {
        return TestcontainersLibrary.entries.map { AddTestcontainersLibraryAction(it) }
    }

    class AddTestcontainersLibraryAction(val library: TestcontainersLibrary) :
        BasePluginAnAction(AllIcons.ObjectBrowser.ShowLibraryContents) {

        init {
            // The menu text is the entry's toString, so renaming the entry or overriding toString
            // changes the label.
            templatePresentation.text = library.toString()
        }

        override fun update(e: AnActionEvent) {
            val project = e.project ?: return
            val module = e.getData(PlatformCoreDataKeys.MODULE)
            if (module == null) {
                val variants = ModuleProvider.getInstance(project).productionModules
                // The action shows while any production module lacks the library; with no
                // production modules it stays hidden.
                e.presentation.setEnabledAndVisible(variants.any { notContainsLibrary(it) })
                return
            }

            e.presentation.setEnabledAndVisible(notContainsLibrary(module))
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            // BGT lets update, which scans modules for installed libraries, run on a background
            // thread rather than the UI thread.
            return ActionUpdateThread.BGT
        }

        override fun doActionPerformed(e: AnActionEvent) {
            val project = e.project ?: return
            val module = e.getData(PlatformCoreDataKeys.MODULE)
            if (module != null) {
                TestcontainersLibraryConfigurer(listOf(library), HModule.of(module)).configure()
                return
            }
            // Modules that already hold the library are dropped before selection.
            val variants = ModuleProvider.getInstance(project).productionModules
                .filter { notContainsLibrary(it) }
            CompositeProjectUtils.selectModule(e, variants) {
                TestcontainersLibraryConfigurer(listOf(library), HModule.of(it)).configure()
            }
        }

        private fun notContainsLibrary(module: Module): Boolean {
            return !TestcontainersLibrary.findInstalledLibraries(module).contains(this.library)
        }
    }
}
