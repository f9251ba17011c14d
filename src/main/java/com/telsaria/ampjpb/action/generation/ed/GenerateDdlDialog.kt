/*
 * Shows a modal dialog that gathers the settings for generating DDL from entities. The user either
 * builds a fresh database for a chosen database type or upgrades an existing connection, and picks
 * a persistence unit and its source scope. Saved project settings are restored when the panel is
 * built and written back on OK, after any persistence-unit check. Three listeners keep the form
 * consistent: the mode radios show or hide rows and resize the dialog, the persistence unit drives
 * the connection, database type and scope, and the connection drives the default-connection
 * checkbox. The public getters expose the final choices.
 */
package com.telsaria.ampjpb.action.generation.ed

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.config.PersistenceUnitConfig
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.liquibase.PersistenceUnitField
import com.telsaria.ampjpb.liquibase.action.DiffScope
import com.telsaria.ampjpb.liquibase.action.DiffScopeComboBox
import com.telsaria.ampjpb.liquibase.action.PersistenceUnitValidationDialog
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampjpb.ui.StudioForm
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBRadioButton
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.ButtonGroup
import javax.swing.JCheckBox
import javax.swing.JComponent

open class GenerateDdlDialog(project: Project) : HDialogWrapper(project) {

    private val initDbBtn = JBRadioButton(EntityResourceBundle.message("scratch.db.initialization"))
    private val upgradeDbBtn = JBRadioButton(EntityResourceBundle.message("existing.db.upgrade"))
    protected val persistenceUnitField = PersistenceUnitField(project)
    private var customScopeEntities = listOf<EntityPsi>()
    /**
     * Built from whatever persistenceUnitField holds at construction, before its init() runs in
     * createCenterPanel. Later selections reach the combo through updateByPU in
     * SourceModelActionListener.
     */
    protected val diffScopeComboBox = DiffScopeComboBox(project, persistenceUnitField.field.getSelectedItemTyped())
    private val dbField = DataSourceField(project)
    private val initDbTypeField = DbTypeField()
    private val defaultDbConnectionCheckBox = JCheckBox().apply {
        text = LiquibaseResourceBundle.message("default.connection.persistence.unit")
    }

    private val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
    private val persistenceUnitConfig = PersistenceUnitConfig.getInstance(project)
    private val dataSourceConfig = JpbDataSourceConfig.getInstance(project)
    private val dbTypeChangeListener = DbTypeChangeListener()
    private val form = StudioForm()

    /**
     * init() must run after all property initializers, because it builds the panel through
     * createCenterPanel, which uses these fields.
     */
    init {
        title = EntityResourceBundle.message("generate.ddl.by.entities")
        init()
    }

    /**
     * Key under which the platform remembers this dialog's size and location between openings.
     */
    override fun getDimensionServiceKey(): String = "com.telsaria.ampjpb.action.generation.ed.GenerateDdlDialog"

    /**
     * Listeners are attached before applySettingsValues, so the restored clicks and selections
     * fire them. applySettingsValues runs a second time after the rows with DB_CONNECTION_ID,
     * DEFAULT_DB_CONNECTION_ID and DB_TYPE_ID are added to the form, so the radio listener's
     * setVisible calls can reach those rows.
     */
    override fun createCenterPanel(): JComponent {
        with(dbField) {
            initItems()
        }
        persistenceUnitField.init()
        initDbBtn.addActionListener(dbTypeChangeListener)
        upgradeDbBtn.addActionListener(dbTypeChangeListener)
        dbField.field.addActionListener(TargetDbActionListener())
        persistenceUnitField.addActionListener(SourceModelActionListener())
        applySettingsValues()
        ButtonGroup().apply {
            add(initDbBtn)
            add(upgradeDbBtn)
        }
        form.addLabeledComponent(
            EntityResourceBundle.title("ddl.type"),
            HorizontalLayoutPanel().apply {
                add(upgradeDbBtn)
                add(initDbBtn)
            }
        )
        form.addComponent(TitledSeparator(EntityResourceBundle.message("entities")))
        form.addLabeledComponent(EntityResourceBundle.title("EntityPropertiesPanel.persistenceUnit"), persistenceUnitField)
        form.addLabeledComponent(EntityResourceBundle.title("source.scope"), diffScopeComboBox)
        form.addComponent(TitledSeparator(EntityResourceBundle.message("database")))
        form.addLabeledComponent(EntityResourceBundle.title("db.connection"), dbField, DB_CONNECTION_ID)
        form.addLabeledComponent("", defaultDbConnectionCheckBox, DEFAULT_DB_CONNECTION_ID)
        form.addLabeledComponent(LiquibaseResourceBundle.title("db.type"), initDbTypeField, DB_TYPE_ID)
        applySettingsValues()
        return form
    }

    /**
     * Uses doClick rather than setting isSelected, so DbTypeChangeListener fires and the rows
     * match the restored mode. The persistence unit is selected last. If that fires
     * SourceModelActionListener, its connection and database type replace the ones just restored.
     */
    private fun applySettingsValues() {
        if (projectConfig.isInitGenerateDdl) {
            initDbBtn.doClick()
        } else {
            upgradeDbBtn.doClick()
        }
        dbField.selectByDataSourceId(projectConfig.targetDbValue)
        // A null stored type leaves the field on its current item.
        projectConfig.snapshotDbType?.let {
            initDbTypeField.selectedItem = it
        }
        persistenceUnitField.selectByPersistenceName(projectConfig.sourceModelValue)
    }

    /**
     * Stores only the value that belongs to the chosen mode: the connection id for upgrade, the
     * snapshot database type for init. The value of the other mode is left as it was. The checkbox
     * marks the connection as the unit's default only while it is both visible and ticked.
     */
    private fun saveSettings() {
        val isInitDb = initDbBtn.isSelected
        projectConfig.isInitGenerateDdl = isInitDb
        projectConfig.sourceModelValue = persistenceUnitField.getPersistenceUnitName()
        if (!isInitDb) {
            val targetDbValue = getTargetDbValue()
            // Stores null when no AbstractRdbmsStore is selected, which clears the remembered
            // connection.
            projectConfig.targetDbValue = targetDbValue?.id
        } else {
            projectConfig.snapshotDbType = initDbTypeField.getSelectedItemTyped()
        }
        if (defaultDbConnectionCheckBox.isVisible && defaultDbConnectionCheckBox.isSelected) {
            getPersistenceUnitName()?.let {
                val targetDbValue = getTargetDbValue()
                dataSourceConfig.saveDefaultDbConnection(it, targetDbValue?.id)
            }
        }
        saveDefaultSearchScope()
    }

    /**
     * The as? cast gives null both when nothing is selected and when the selected item is not an
     * AbstractRdbmsStore.
     */
    private fun getTargetDbValue() = dbField.field.getSelectedItemTyped() as? AbstractRdbmsStore

    /**
     * Persists the chosen scope as the unit's default. No selection and DiffScope.AllPlaces are
     * both stored as null, so only a narrower scope is remembered. A unit not yet in the config is
     * saved through PersistenceUnitLoader; a known unit has its config entry changed in place.
     */
    private fun saveDefaultSearchScope() {
        if (!diffScopeComboBox.isVisible) {
            return
        }
        val selectedPersistenceUnit = persistenceUnitField.field.getSelectedItemTyped() ?: return
        val foundPersistenceUnit = persistenceUnitConfig.findByName(selectedPersistenceUnit.name)
        val searchScopeId = diffScopeComboBox.childComponent.getSelectedItemTyped().let {
            if (it == null || it == DiffScope.AllPlaces) {
                null
            } else it.id
        }
        if (foundPersistenceUnit == null) {
            selectedPersistenceUnit.defaultSearchScope = searchScopeId
            PersistenceUnitLoader.getInstance(project).savePersistenceUnit(selectedPersistenceUnit.name, selectedPersistenceUnit)
        } else {
            foundPersistenceUnit.defaultSearchScope = searchScopeId
        }
    }

    /**
     * A connection is required only in upgrade mode. The error is anchored to the combo so the
     * dialog highlights it.
     */
    override fun doValidate(): ValidationInfo? {
        if (upgradeDbBtn.isSelected && dbField.getSelectedDataSource() == null) {
            return ValidationInfo(MainResourceBundle.message("field.required", EntityResourceBundle.message("db.connection")), dbField.childComponent)
        }
        return super.doValidate()
    }

    /**
     * Returns while OK is disabled. An empty persistence unit opens
     * PersistenceUnitValidationDialog; cancelling it keeps this dialog open. Confirming it reloads
     * the unit items before the settings are saved. Settings are saved before close, so they hold
     * the final form state.
     */
    override fun doOKAction() {
        if (!okAction.isEnabled) {
            return
        }
        if (persistenceUnitField.isSelectedPersistenceUnitEmpty()) {
            val dialog = PersistenceUnitValidationDialog(persistenceUnitField)
            if (!dialog.showAndGet()) {
                return
            }
            persistenceUnitField.updatePersistenceUnitItems()
        }
        saveSettings()
        close(OK_EXIT_CODE)
    }

    fun getPersistenceUnitName() = persistenceUnitField.getPersistenceUnitName()

    fun getPersistenceUnitModuleName() = persistenceUnitField.getPersistenceUnitModuleName()

    /**
     * In upgrade mode it returns the selected store's properties, and !! throws if none is
     * selected, a case doValidate blocks on OK. In init mode it wraps the chosen type in
     * MockDbProperties. With neither radio selected it throws IllegalStateException.
     */
    fun getDbProperties(): DbProperties {
        return if (upgradeDbBtn.isSelected) {
            getTargetDbValue()?.dbProperties!!
        } else if (initDbBtn.isSelected) {
            val mockDbType = initDbTypeField.getSelectedItemTyped()!!
            MockDbProperties(mockDbType)
        } else {
            throw IllegalStateException("Source DB properties not found")
        }
    }

    /**
     * Throws a NullPointerException when the combo has no selection.
     */
    fun getDiffScope(): DiffScope {
        return diffScopeComboBox.childComponent.getSelectedItemTyped()!!
    }

    /**
     * Row keys passed to form.addLabeledComponent, so DbTypeChangeListener can show or hide whole
     * rows through form.setVisible.
     */
    companion object {
        const val DB_CONNECTION_ID = "DB_CONNECTION_ID"
        const val DEFAULT_DB_CONNECTION_ID = "DEFAULT_DB_CONNECTION_ID"
        const val DB_TYPE_ID = "DB_TYPE_ID"
    }

    inner class DbTypeChangeListener : ActionListener {
        // Height taken off the dialog while the connection rows are hidden; 0 when not shrunk.
        private var shrunkHeight = 0

        override fun actionPerformed(e: ActionEvent?) {
            val isInit = initDbBtn.isSelected
            form.setVisible(DB_CONNECTION_ID, !isInit)
            form.setVisible(DEFAULT_DB_CONNECTION_ID, !isInit)
            form.setVisible(DB_TYPE_ID, isInit)
            if (isInit) {
                // Shrink the dialog by the height of the hidden connection rows
                val extraHeight = defaultDbConnectionCheckBox.height + 8
                val dialog = this@GenerateDdlDialog
                // The resize is deferred to a later event in the current modality. The expiry
                // condition drops it if the dialog is no longer showing. extraHeight is taken at
                // click time; for example, a 24-pixel checkbox gives 32, while a checkbox not yet
                // laid out (height 0) gives 8.
                ApplicationManager.getApplication().invokeLater({
                    // The guard makes repeated init clicks shrink only once, such as the two
                    // applySettingsValues calls. shrunkHeight records exactly what the upgrade
                    // branch must give back.
                    if (shrunkHeight == 0) {
                        val dialogSize = dialog.size
                        dialog.setSize(dialogSize.width, dialogSize.height - extraHeight)
                        shrunkHeight = extraHeight
                        dialog.repaint()
                    }
                }, ModalityState.current()) { !dialog.isShowing }
            } else {
                // Give back the height taken when the connection rows were hidden
                val dialog = this@GenerateDdlDialog
                ApplicationManager.getApplication().invokeLater({
                    // Adds back only the recorded amount; for example, 32 after a 32-pixel shrink.
                    // With nothing recorded the size stays as it is.
                    if (shrunkHeight != 0) {
                        val dialogSize = dialog.size
                        dialog.setSize(dialogSize.width, dialogSize.height + shrunkHeight)
                        shrunkHeight = 0
                        dialog.repaint()
                    }
                }, ModalityState.current()) { !dialog.isShowing }
            }
        }
    }

    /**
     * Runs when the persistence unit changes and does nothing if no unit name resolves. It reloads
     * the scope options, then tries the connection saved for the unit. If that fails, it picks the
     * only connection when exactly one exists, otherwise it clears the selection. If the saved id
     * resolves to no data store, the method returns before changing the database type or restoring
     * the unit's default scope.
     */
    inner class SourceModelActionListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val persistenceUnitName = getPersistenceUnitName() ?: return
            diffScopeComboBox.updateByPU(persistenceUnitField.field.getSelectedItemTyped())
            val dbConnectionId = dataSourceConfig.findDbConnectionIdByPersistenceUnitName(persistenceUnitName)
            if (!dbField.selectByDataSourceId(dbConnectionId)) {
                if (dbField.field.itemCount == 1) {
                    dbField.field.selectedIndex = 0
                } else {
                    dbField.field.selectedItem = null
                }
            }
            val dataSource = DataSourceLoader.getInstance(project).findDataStoreById(dbConnectionId) ?: return
            val dbProperties = dataSource.dbProperties
            // Matches on liquibaseDbms among the unique main types; find takes the first match,
            // and with no match the field is left unchanged.
            val dbType = DbType.getUniqueMainTypes().find { it.liquibaseDbms == dbProperties.type.liquibaseDbms }
            if (dbType != null) {
                initDbTypeField.selectedItem = dbType
            }
            val persistenceUnit = persistenceUnitConfig.findByName(persistenceUnitName)
            DiffScope.findById(persistenceUnit?.defaultSearchScope)?.let {
                diffScopeComboBox.childComponent.selectedItem = it
            }
        }
    }

    /**
     * Ticks the default-connection checkbox only when the selected connection is already the one
     * saved for the current unit. A missing unit name or connection unticks it. While the checkbox
     * is hidden it is left untouched.
     */
    protected inner class TargetDbActionListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            if (!defaultDbConnectionCheckBox.isVisible) {
                return
            }
            val targetDbValue = getTargetDbValue()
            val persistenceUnitName = getPersistenceUnitName()
            if (persistenceUnitName != null && targetDbValue != null) {
                val dbConnectionId = dataSourceConfig.findDbConnectionIdByPersistenceUnitName(persistenceUnitName)
                defaultDbConnectionCheckBox.isSelected = dbConnectionId == targetDbValue.id
                return
            }
            defaultDbConnectionCheckBox.isSelected = false
        }
    }
}
