/*
 * Dialog that shows a LiquibaseConfigurationView and exposes the view's current settings as a
 * model.
 */
package com.telsaria.ampsbb.facet.dbmigration.liquibase

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.module.Module

import javax.swing.JComponent

class LiquibaseConfigurationDialog(module: Module) : HDialogWrapper(module.project) {

    /**
     * This field is declared before the init block, so the view already exists when init() calls
     * createCenterPanel.
     */
    private val liquibaseConfigurationView = LiquibaseConfigurationView(module)

    /**
     * The model is read from the view on each access, so it reflects what the user has entered.
     */
    val model: LiquibaseConfigurationModel get() = liquibaseConfigurationView.getModel()

    init {
        init()
        title = "Create Liquibase Changelog"
    }

    override fun createCenterPanel(): JComponent = liquibaseConfigurationView.createComponent()
}
