/*
 * Shows a dialog where the user picks one entity table and a database type. createCenterPanel
 * fills the table combo from getAllTables, which gives each table a database type taken from its
 * entity's persistence unit and data source. Choosing a table copies its known type into the type
 * field. doValidate requires both fields. Callers read getSelectedTable and getDbType, and commit
 * stores the chosen type id in project config.
 */
package com.telsaria.ampjpb.action.generation.ed

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlItemHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

/**
 * tableName is only a preselection hint; null or blank leaves the table combo empty.
 */
class ChooseDdlTableDialog(private val project: Project, val tableName: String?) : HDialogWrapper(project) {

    private val entitySearch = EntitySearch.getInstance(project)
    private val tableField = ComboBox<TableWithDbType>()
    private val dbTypeField = DbTypeField()
    private val namingStrategy = PhysicalNamingStrategy.getInstance(project)

    init {
        title = FlywayResourceBundle.message("choose.table")
        init()
    }

    override fun createCenterPanel(): JComponent? {
        // disable selecting items by typed keys; speed search handles typing instead
        tableField.setKeySelectionManager { _, _ -> -1 }
        ComboboxSpeedSearch.installOn(tableField)
        getAllTables().forEach { tableField.addItem(it) }
        // Runs before the listener is attached, so it sets the fallback type; preselecting a table
        // below fires the listener and replaces it with that table's type when one is known.
        selectDbType()
        tableField.addActionListener {
            (tableField.selectedItemTyped as? TableWithDbType)?.dbType?.also {
                dbTypeField.selectedItem = it
            }
        }
        if (!tableName.isNullOrBlank()) {
            for (idx in 0 until tableField.itemCount) {
                val table = tableField.getItemAt(idx)
                // Matching goes through the naming strategy rather than plain string equality, and
                // the first matching index in the sorted list wins.
                if (namingStrategy.compareTable(table?.table, tableName)) {
                    tableField.selectedIndex = idx
                    break
                }
            }
        } else {
            // A null selection makes doValidate report the table as required until the user picks
            // one.
            tableField.selectedItem = null
        }
        val formBuilder = FormBuilder.createFormBuilder()
                .addLabeledComponent(LiquibaseResourceBundle.title("table.name"), tableField)
                .addLabeledComponent(LiquibaseResourceBundle.title("db.type"), dbTypeField)
        return formBuilder.panel
    }

    private fun selectDbType() {
        val initDbType = SqlItemHelper.getInstance(project).getInitDbType()
        if (initDbType != null) {
            dbTypeField.selectedItemTyped = initDbType
        } else {
            dbTypeField.selectedIndex = 0
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return tableField
    }

    override fun doValidate(): ValidationInfo? {
        if (tableField.selectedItem == null) {
            return ValidationInfo(MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("table.name")))
        }
        if (dbTypeField.selectedItem == null) {
            return ValidationInfo(MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("db.type")))
        }
        return super.doValidate()
    }

    fun getSelectedTable(): TableWithDbType {
        // Assumes validation passed; with nothing selected the cast throws.
        return tableField.selectedItemTyped as TableWithDbType
    }

    fun getDbType(): DbType {
        return dbTypeField.selectedItemTyped as DbType
    }

    private fun getAllTables(): List<TableWithDbType> {
        // Maps each persistence unit name to a database type; units with no connection id or no
        // resolved type are left out.
        val puName2DbType = mutableMapOf<String, DbType>()
        for (pu in PersistenceUnitLoader.getInstance(project).getPersistenceUnits()) {
            val dbConnectionId = JpbDataSourceConfig.getInstance(project).findDbConnectionIdByPersistenceUnitName(pu.name)
                    ?: continue
            val dataStore = DataSourceLoader.getInstance(project).findDataStoreById(dbConnectionId)
            val dbType = dataStore?.dbProperties?.type
            if (dbType != null) {
                puName2DbType[pu.name] = dbType
            }
        }
        return entitySearch.getEntities(GlobalSearchScope.allScope(project)).mapNotNull { entity ->
            val tableName = EntityUtil.getTable(entity)
            if (tableName.isNullOrBlank()) {
                null
            } else {
                // Takes the type of the first unit that has one, e.g. an entity in units A and B
                // where only B has a type gets B's type; none gives null.
                val available = PersistenceUnitLoader.getInstance(project).getPersistenceUnitsForEntity(entity)
                        .mapNotNull { puName2DbType[it.name] }
                        .firstOrNull()
                TableWithDbType(tableName, KotlinAsJavaSmartPointerFactory.createPointer(entity), available)
            }
        }.distinctBy { it.table }.sortedBy(TableWithDbType::table).toList()
    }

    override fun commit() {
        JpaBuddyIdeaProjectConfig.getInstance(project)
                .ddlActionDbTypeId = (dbTypeField.selectedItemTyped as? DbType)?.id
    }

    override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.ShowDdlAction
    }
}
