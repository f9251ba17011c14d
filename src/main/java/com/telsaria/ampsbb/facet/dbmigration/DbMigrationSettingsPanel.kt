/*
 * Builds a Mig layout panel for choosing and configuring a database migration tool. Each tool's
 * view starts from the initial model when that model is of its kind, and from the tool's default
 * otherwise. The radio selection and the checkbox drive visibility through updateVisibilityGroups
 * and dbInitVisibility. createModel reads the visible state back into a DbMigrationModel of the
 * selected kind.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.flyway.FlywayConfigurationView
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.liquibase.LiquibaseConfigurationView
import com.telsaria.ampsbb.facet.dbmigration.sql.SqlConfigurationModel
import com.telsaria.ampsbb.facet.dbmigration.sql.SqlConfigurationView
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.telsaria.ampsbb.structure.configuration.jpa.InitScriptModel
import com.telsaria.ampsbb.util.MigUtil.TwoColumnsGrid
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import net.miginfocom.layout.LC
import javax.swing.JComponent

/**
 * Settings of a database migration: the tool (radio buttons), the settings view of the chosen tool
 * and, when "create init scripts" is checked, the source of the initial scripts. None (no migration)
 * is offered only in wizard mode, where the migration is one optional step of a larger setup.
 */
class DbMigrationSettingsPanel(
    module: Module,
    selectedDataSource: AbstractRdbmsStore? = null,
    dataSourcePrefix: String? = null,
    initModel: DbMigrationModel? = null,
    initDbMigrationType: DbMigrationType? = null,
    wizardMode: Boolean = false,
    propertySource: PropertySource? = null
) : StudioMigPanel(LC().insets("0px").wrapAfter(2).hideMode(3)) {

    /**
     * Each view takes the initial model only when it is of its own kind. A Flyway initModel, for
     * example, leaves the Liquibase and SQL views at their defaults.
     */
    private val liquibaseView = LiquibaseConfigurationView(module,
        (initModel as? DbMigrationModel.Liquibase)?.liquibaseConfigurationModel ?: LiquibaseConfigurationModel.default(),
        propertySource)
    private val flywayView = FlywayConfigurationView(module,
        (initModel as? DbMigrationModel.Flyway)?.flywayConfigurationModel ?: FlywayConfigurationModel.default(),
        propertySource = propertySource)
    private val sqlView = SqlConfigurationView(module,
        (initModel as? DbMigrationModel.Sql)?.sqlConfigurationModel ?: SqlConfigurationModel.default(),
        propertySource)

    /**
     * Receives the chosen data source and property prefix, used when init scripts are generated.
     */
    private val initScriptPanel = InitScriptPanel(module, selectedDataSource, dataSourcePrefix)

    /**
     * Outside wizard mode None is filtered out, so one of the tools must be chosen.
     */
    private val typeField = RadioButtonPanel(
        DbMigrationType.values().filter { wizardMode || it != DbMigrationType.None }
    )

    /**
     * Starts checked only when the initial model asked for init scripts. Without an initial model
     * it starts unchecked.
     */
    val createInitScriptsField = JBCheckBox(SpringBundle.message("db.migration.create.init.scripts"),
        initModel?.createInitScripts ?: false)

    /**
     * The settings view shown for each tool; None has none.
     */
    private val visibilityGroups: Map<DbMigrationType, JComponent> = mapOf(
        DbMigrationType.Liquibase to liquibaseView.createComponent(),
        DbMigrationType.Flyway to flywayView.createComponent(),
        DbMigrationType.SQL to sqlView.createComponent()
    )

    init {
        // The explicit type wins over the kind of the initial model; with neither the first
        // offered type stays selected.
        typeField.selectedItem = initDbMigrationType ?: when (initModel) {
            is DbMigrationModel.Liquibase -> DbMigrationType.Liquibase
            is DbMigrationModel.Flyway -> DbMigrationType.Flyway
            is DbMigrationModel.Sql -> DbMigrationType.SQL
            else -> null
        }

        // The add order sets the layout: radio buttons, the three tool views stacked with one
        // visible at a time, the checkbox, then the init script panel. With hideMode(3), hidden
        // components take no space.
        add(typeField, TwoColumnsGrid.fillRowConstraints)
        visibilityGroups.values.forEach { add(it, TwoColumnsGrid.fillRowConstraints) }
        add(createInitScriptsField, TwoColumnsGrid.fillRowConstraints)
        add(initScriptPanel, TwoColumnsGrid.fillRowConstraints)

        // updateVisibilityGroups must run before dbInitVisibility, which reads the checkbox
        // visibility that it sets. Both run before the listeners are attached, so the first view
        // matches the initial values.
        updateVisibilityGroups()
        dbInitVisibility(createInitScriptsField.isSelected)
        // Later radio changes go through DbMigrationSettingsPanelSelectionListener, which is given
        // this panel.
        typeField.addSelectionChangedListener(DbMigrationSettingsPanelSelectionListener(this))
        // Every check or uncheck re-evaluates the init script panel.
        createInitScriptsField.addItemListener { dbInitVisibility(createInitScriptsField.isSelected) }
    }

    /**
     * Shows the settings view of the selected tool only; without a tool (None) the init scripts
     * checkbox is hidden too.
     */
    fun updateVisibilityGroups() {
        val selected = typeField.selectedItem
        for ((type, component) in visibilityGroups) {
            // Only the selected tool's view is shown. With None or no selection, all three are
            // hidden.
            component.isVisible = type == selected
        }
        createInitScriptsField.isVisible = selected != DbMigrationType.None
    }

    /**
     * The init script panel shows only when it is asked for and the checkbox itself is shown. With
     * None selected, for example, it stays hidden even if the box was checked.
     */
    fun dbInitVisibility(isVisible: Boolean) {
        initScriptPanel.isVisible = isVisible && createInitScriptsField.isVisible
    }

    /**
     * Builds a new model from the current state on each call; the init script model is read only
     * when init scripts are asked for.
     */
    fun createModel(): DbMigrationModel {
        // A hidden checkbox counts as unchecked, so None never requests init scripts.
        val createInitScripts = createInitScriptsField.isVisible && createInitScriptsField.isSelected
        val initScriptModel = if (createInitScripts) with(initScriptPanel) {
            // Copies the init script panel's current values into a new model.
            InitScriptModel(dataSource, propertiesPrefix, sourceDbProperties, sourceDiffType, targetDbProperties,
                persistenceUnitName, diffScope)
        } else null
        // Any other selection, including None or no selection at all, gives DbMigrationModel.None
        // without tool settings.
        return when (typeField.selectedItem) {
            DbMigrationType.Liquibase -> DbMigrationModel.Liquibase(liquibaseView.getModel(), createInitScripts, initScriptModel)
            DbMigrationType.Flyway -> DbMigrationModel.Flyway(flywayView.model, createInitScripts, initScriptModel)
            DbMigrationType.SQL -> DbMigrationModel.Sql(sqlView.getModel(), createInitScripts, initScriptModel)
            else -> DbMigrationModel.None()
        }
    }

    /**
     * Only the init script source is checked, and only while it is shown.
     */
    fun doValidateAll(): List<ValidationInfo> = initScriptPanel.doValidateAll()
}
