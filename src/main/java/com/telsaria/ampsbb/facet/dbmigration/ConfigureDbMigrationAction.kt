/*
 * Action that asks for a module, opens the migration settings dialog for it, and applies the
 * resulting model to that module only when the user confirms with OK.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.dialog.letIfOk
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.action.isFromConfigurationPopup
import com.telsaria.ampsbb.facet.dbmigration.liquibase.DbMigrationUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

open class ConfigureDbMigrationAction : BasePluginAnAction(icon = SpringIcons.Configurations.liquibaseIcon) {

    init {
        templatePresentation.text = SpringBundle.message("db.migration.configuration")
    }

    override fun doActionPerformed(e: AnActionEvent) {
        CompositeProjectUtils.selectModule(e) { module ->
            val dialog = ConfigureDbMigrationDialog(module)
            dialog.letIfOk {
                DbMigrationUtils.configureDbMigration(it.model, HModule.of(module))
            }
        }
    }

    override fun update(e: AnActionEvent) {
        // Shown only when invoked from the configuration popup.
        e.presentation.isEnabledAndVisible = e.isFromConfigurationPopup()
    }

    /**
     * update is evaluated on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
