/*
 * Adds a tree action, shown with the Liquibase icon, that applies only to Liquibase configuration
 * section nodes. Running it has CompositeProjectUtils.selectModule pick a module. It then opens a
 * Liquibase configuration dialog for that module and hands the dialog's model, with the module
 * wrapped as an HModule, to LiquibaseConfigurer.
 */
package com.telsaria.ampsbb.structure.configuration.liquibase

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurationDialog
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurer
import com.telsaria.ampsbb.structure.configuration.BaseConfigureAction
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

class ConfigureLiquibaseAction : BaseConfigureAction() {

    init {
        templatePresentation.icon = SpringIcons.Configurations.liquibaseIcon
    }

    override fun isSupportedNode(node: AbstractTreeNode<*>): Boolean {
        return node is LiquibaseConfigurationSection
    }

    override fun doActionPerformed(e: AnActionEvent) {
        // The module chosen by selectModule is passed to the callback, which does all the dialog
        // and configuring work.
        CompositeProjectUtils.selectModule(e) { hereWeGo(it) }
    }

    private fun hereWeGo(module: Module) {
        // When takeIfOk yields null, the method returns before any configurer is built, so nothing
        // is configured.
        val dialog = LiquibaseConfigurationDialog(module).takeIfOk()
                ?: return
        LiquibaseConfigurer(dialog.model, HModule.of(module)).configure()
    }
}
