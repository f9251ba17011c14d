/*
 * Dialog that hosts a DbMigrationSettingsPanel, optionally prefilled with a model, migration type
 * and property source. The panel sits in a two-column MigLayout parent. Reading model builds a
 * fresh DbMigrationModel from the panel's current state. Validation returns the base dialog's
 * problems followed by the panel's own.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.telsaria.ampsbb.util.MigUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ValidationInfo

import java.awt.Dimension

import javax.swing.JComponent

import net.miginfocom.layout.LC

class ConfigureDbMigrationDialog(
        module: Module,
        initModel: DbMigrationModel? = null,
        dbMigrationType: DbMigrationType? = null,
        propertySource: PropertySource? = null
) : HDialogWrapper(module.project) {

    private val panel = DbMigrationSettingsPanel(module,
            initModel = initModel,
            initDbMigrationType = dbMigrationType,
            propertySource = propertySource)

    init {
        // Runs after the panel property is set, as the declaration order above ensures, because
        // createCenterPanel reads panel.
        init()
        title = SpringBundle.message("db.migration.settings")
        contentPanel.minimumSize = Dimension(615, 460)
    }

    override fun createCenterPanel(): JComponent {
        // No outer insets; components wrap after two cells, matching the two-column grid
        // constraints used below.
        val migLayout = LC().insets("0px").wrapAfter(2)
        val parentPanel = StudioMigPanel(migLayout)
        parentPanel.add(panel, MigUtil.TwoColumnsGrid.fillRestUiConstraints)
        return parentPanel
    }

    /**
     * Each read builds a new model from what the panel shows at that moment.
     */
    val model: DbMigrationModel get() = panel.createModel()

    override fun doValidateAll(): List<ValidationInfo> {
        val result = super.doValidateAll()
        // The panel's errors are appended after those of the base dialog.
        result.addAll(panel.doValidateAll())
        return result
    }

    override fun getHelpId() = SpringHelpConstants.SpringDoc.databaseInitialization
}
