/*
 * Offers a "Libraries" group of popup actions, one per AdditionalJpaLibrary value, and each one
 * adds that library to a module. Both update and doActionPerformed first look for a module in the
 * event context. If one is present, they act on it alone; otherwise they work over the project's
 * production modules. Visibility and the list of modules offered both come from
 * notContainsLibrary, so a library already found in a module is not advertised for it and is not
 * offered through the selection path.
 */
package com.telsaria.ampsbb.structure.configuration.configure.popup.units

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.facet.jpa.configurer.AdditionalLibraryConfigurer
import com.telsaria.ampsbb.facet.jpa.wizard.steps.AdditionalJpaLibrariesStep
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.configuration.configure.popup.ConfigurationContributor
import com.telsaria.ampsbb.structure.configuration.jpa.AdditionalJpaLibrary
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module

class LibrariesConfigurationContributor : ConfigurationContributor {
    override val category: String = "Libraries"

    override fun getActions(): Collection<AnAction> {
        // values() keeps declaration order, so the menu entries follow the order of the enum
        // constants.
        return AdditionalJpaLibrary.values().map { AddSpringLibraryAction(it) }
    }

    class AddSpringLibraryAction(val library: AdditionalJpaLibrary) : BasePluginAnAction(AllIcons.ObjectBrowser.ShowLibraryContents) {

        init {
            templatePresentation.text = library.toString()
        }

        override fun update(e: AnActionEvent) {
            val project = e.project ?: return
            val module = e.getData(PlatformCoreDataKeys.MODULE)
            if (module == null) {
                val variants = ModuleProvider.getInstance(project).productionModules
                // With no module in context, the action shows while at least one production module
                // still lacks the library. An empty module list gives false and hides it.
                e.presentation.setEnabledAndVisible(variants.any { notContainsLibrary(it) })
                return
            }

            e.presentation.setEnabledAndVisible(notContainsLibrary(module))
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
        }

        override fun doActionPerformed(e: AnActionEvent) {
            val project = e.project ?: return
            val module = e.getData(PlatformCoreDataKeys.MODULE)
            if (module != null) {
                AdditionalLibraryConfigurer(listOf(library), HModule.of(module)).configure()
                return
            }
            // Only modules that still lack the library are offered.
            val variants = ModuleProvider.getInstance(project).productionModules
                .filter { notContainsLibrary(it) }
            CompositeProjectUtils.selectModule(e, variants) {
                AdditionalLibraryConfigurer(listOf(library), HModule.of(it)).configure()
            }
        }

        private fun notContainsLibrary(module: Module): Boolean {
            return !AdditionalJpaLibrariesStep.findInstalledLibraries(module).contains(this.library)
        }
    }
}
