/*
 * Adds Spring Data JPA configuration to a module. It asks the user to select a module, runs the
 * JPA configuration wizard, looks up the module's default data source, and passes the wizard model
 * to DataSourceAndJpaConfigurer. The update logic decides where the action is visible.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.action.enableIfGlobalActionPlace
import com.telsaria.ampsbb.action.isFromConfigurationPopup
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.facet.jpa.configurer.DataSourceAndJpaConfigurer
import com.telsaria.ampsbb.facet.jpa.wizard.NewJpaConfigurationWizard
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class EnableSpringDataJpaAction : SbbElementCreationAction("Spring Data JPA Configuration", SpringIcons.Configurations.jpaIcon) {

    /**
     * Nothing happens unless the wizard is confirmed. Cancelling leaves the project unchanged.
     */
    override fun createElements(project: Project, e: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        CompositeProjectUtils.selectModule(e) { module ->
            val wizard = NewJpaConfigurationWizard(module)
            if (wizard.showAndGet()) {
                val dsManager = SpringDataSourceManager.getInstance(project)
                // The default data source lookup may be slow, so it goes through
                // slowOrNonBlocking.
                val defaultDataSource = slowOrNonBlocking(Computable<SpringDataSource?> {
                    dsManager.defaultDataSource(module)
                })
                val model = wizard.model
                // The existing default is passed on only when it comes from a property source and
                // differs from the wizard's data source. For example, if the wizard creates X
                // while default D is read from properties, D is passed. If the wizard picked D
                // itself, null is passed.
                val saveDefaultDsToExternalConfig = defaultDataSource?.propertySource != null && model.dataSourceModel?.dataSource != defaultDataSource
                DataSourceAndJpaConfigurer(
                    model,
                    HModule.of(module),
                    wizard.propertySource,
                    defaultDs = if (saveDefaultDsToExternalConfig) defaultDataSource else null
                ).configure()
            }
        }
        // The configurer writes all changes, so no created elements are handed back to the caller.
        return null
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        super.customUpdate(e, project)
        // When this reports true, the checks below are skipped.
        if (e.enableIfGlobalActionPlace()) return

        val configurationSection = SpringDataJpaConfiguration.getInstance(project)

        // The action is hidden when the project has no JPA configuration section. Otherwise it
        // shows only in the configuration popup or in a section node's context menu.
        if (configurationSection == null) {
            e.presentation.isEnabledAndVisible = false
        } else {
            e.presentation.isEnabledAndVisible = (isFromConfigurationPopup(e)
                    || isNodeContextMenu(e, SpringDataJpaConfigurationSection::class))
        }
    }


}
