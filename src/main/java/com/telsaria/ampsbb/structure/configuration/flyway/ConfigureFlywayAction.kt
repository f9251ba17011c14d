/*
 * Opens the Flyway configuration dialog for a module picked from the action event. If the user
 * confirms, it hands the dialog's model to FlywayConfigurer for that module. The model's own
 * property source is passed as the override.
 */
package com.telsaria.ampsbb.structure.configuration.flyway

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurationDialog
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurer
import com.telsaria.ampsbb.structure.configuration.BaseConfigureAction
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

class ConfigureFlywayAction : BaseConfigureAction() {

    /**
     * The action is offered only on Flyway sections of the structure tree.
     */
    override fun isSupportedNode(node: AbstractTreeNode<*>) = node is FlywayConfigurationSection

    override fun doActionPerformed(e: AnActionEvent) {
        CompositeProjectUtils.selectModule(e) { showDialog(it) }
    }

    private fun showDialog(mainModule: Module) {
        // A cancelled dialog gives no model, so the method returns before any configurer is
        // created.
        val flywayConfigurationModel = (FlywayConfigurationDialog(mainModule)
                .takeIfOk()
                ?.model
                ?: return)
        FlywayConfigurer(
                model = flywayConfigurationModel,
                hModule = HModule.of(mainModule),
                propertySourceOverride = flywayConfigurationModel.propertySource
        ).configure(true)
    }
}
