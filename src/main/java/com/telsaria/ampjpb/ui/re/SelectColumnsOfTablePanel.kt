/*
 * Adds a table combo to DbTablesLoaderPanel. When tables are loaded, afterLoadedTables refills the
 * combo and preselects the entity's table by name. Every combo action, including those from
 * selections made in code, reaches tableActionListener. validateAll adds a required-table error to
 * the inherited checks once a data source is chosen.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.util.ui.FormBuilder
import javax.swing.DefaultComboBoxModel
import liquibase.structure.core.Relation

/**
 * Connection, schema cache and table of the database the columns of an entity are taken from. Choosing a table
 * tells the table action listener; a table of the entity's name is chosen when the tables are loaded.
 * toInitialize is the dialog's flag (whether it initialises itself); the panel is built the same either way.
 */
open class SelectColumnsOfTablePanel(project: Project, val entity: EntityPsi, toInitialize: Boolean = true) :
    DbTablesLoaderPanel(project) {

    val tablesField = ComboBox<Relation>()

    val selectedTable: Relation?
        get() = tablesField.selectedItem as? Relation

    init {
        // Shows each relation by its name; an empty string is shown for a null item.
        tablesField.renderer = SimpleListCellRenderer.create("") { it.name }
        // The selection passed on may be null.
        tablesField.addActionListener { tableActionListener?.actionPerformed(selectedTable) }
        val builder = FormBuilder.createFormBuilder()
            .addLabeledComponent(EntityResourceBundle.title("db.connection"), createDbConnectionComponent())
        if (!isUltimateGenerator) {
            // The snapshot panel sits in the right column of the connection row only when
            // isUltimateGenerator is false.
            builder.addComponentToRightColumn(snapshotPanel)
        }
        addToCenter(builder.addLabeledComponent(LiquibaseResourceBundle.title("table.name"), tablesField).panel)
    }

    override fun afterLoadedTables(relations: List<Relation>) {
        // A DefaultComboBoxModel built from items selects the first one. Clearing it on the next
        // line keeps an unrelated table from being preselected.
        tablesField.model = DefaultComboBoxModel(relations.toTypedArray())
        tablesField.selectedItem = null
        // Entities without a table name keep the empty selection.
        entity.table?.let { selectTableByName(it) }
        // Choosing a table already told the listener; with none chosen it is told so here.
        if (selectedTable == null) tableActionListener?.actionPerformed(null)
    }

    /** Names are compared ignoring case, as unquoted database names are. */
    fun selectTableByName(tableName: String) {
        // A linear scan where the first case-insensitive match wins. With no match the selection
        // is left alone, which after loading means null.
        val model = tablesField.model
        (0 until model.size).map { model.getElementAt(it) }
            .firstOrNull { it.name.equals(tableName, ignoreCase = true) }
            ?.let { tablesField.selectedItem = it }
    }

    override fun validateAll(): List<ValidationInfo> {
        val result = super.validateAll().toMutableList()
        // A missing table is reported only once a data source is chosen, and the error is attached
        // to the combo.
        if (dbConnectionsField.getSelectedDataSource() != null && selectedTable == null) {
            result += ValidationInfo(
                MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("table.name")), tablesField)
        }
        return result
    }
}
