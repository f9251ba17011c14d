/*
 * Wraps the database migration settings panel as a wizard step, building it in wizard mode for the
 * chosen data source and prefix, and passes validation through to it.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.facet.dbmigration.DbMigrationSettingsPanel
import com.telsaria.ampsbb.facet.jpa.wizard.BaseJpaConfigurationWizard
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

class DbMigrationStep(wizard: BaseJpaConfigurationWizard, val selectedDataSource: AbstractRdbmsStore? = null, dataSourcePrefix: String? = null)
    : EnableJpaWizardStep(wizard) {
    private val dbMigrationSettingsPanel =
        DbMigrationSettingsPanel(wizard.module, selectedDataSource, dataSourcePrefix, wizardMode = true, propertySource = wizard.propertySource)

    override fun getComponent(): JComponent {
        return dbMigrationSettingsPanel
    }

    override fun _commit(finishChosen: Boolean) {
        // Invalid input keeps the model's previous migration settings, but those are still marked
        // active on the next line.
        if (validateAll().isEmpty()) {
            wizard.model.dbMigration = dbMigrationSettingsPanel.createModel()
        }
        wizard.model.dbMigration.isActive = true
    }

    override fun validateAll(): List<ValidationInfo> {
        return dbMigrationSettingsPanel.doValidateAll()
    }
}
