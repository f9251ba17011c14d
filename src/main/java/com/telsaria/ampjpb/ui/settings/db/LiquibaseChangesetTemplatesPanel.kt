/*
 * Shows a settings table with one row per Liquibase change tag, where failOnError, runOnChange and
 * precondition creation can be toggled for each. loadFromState fills the table with new template
 * objects built from the project's DatabaseMigrationConfig, or defaults for tags with no stored
 * entry. Checkbox edits change only those row objects and notify the registered action listeners.
 * saveToState then writes rows back into the stored list, updating matching entries or appending
 * non-default ones, and never removes any.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.ChangesetTemplateConfig
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.openapi.project.Project
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import java.awt.BorderLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JTable
import javax.swing.ListSelectionModel

class LiquibaseChangesetTemplatesPanel(project: Project) : LiquibasePanel(project) {

    /**
     * Sorted alphabetically, so rows appear in that order; load and save both walk this list, so
     * it alone decides which templates the panel handles.
     */
    val tags = listOf(
        "addAutoIncrement",
        "addColumn",
        "addLookupTable",
        "addDefaultValue",
        "addNotNullConstraint",
        "addForeignKeyConstraint",
        "addPrimaryKey",
        "addUniqueConstraint",
        "createIndex",
        "createSequence",
        "createTable",
        "createView",
        "createProcedure",
        "dropColumn",
        "dropSequence",
        "dropNotNullConstraint",
        "dropForeignKeyConstraint",
        "dropIndex",
        "dropDefaultValue",
        "dropPrimaryKey",
        "dropTable",
        "dropUniqueConstraint",
        "dropProcedure",
        "renameColumn",
        "renameSequence",
        "renameTable",
        "renameView",
        "delete",
        "customChange",
        "alterSequence",
        "insert",
        "update",
        "loadData",
        "loadUpdateData",
        "mergeColumns",
        "modifyDataType",
        "setTableRemarks",
        "setColumnRemarks"
    ).sorted()


    private val table = ChangesetTable()

    private val config = DatabaseMigrationConfig.getInstance(project)

    init {
        layout = BorderLayout(0, 8)
        add(JBScrollPane(table))
        border = IdeBorderFactory.createTitledBorder(
            SettingsResourceBundle.message("changeSet.templates"), false, JBUI.insetsTop(JBUI.scale(4))
        )
    }

    override fun loadFromState() {
        val originalConfigs = config.state.liquibaseChangesetTemplates

        val tmpConfigs = mutableListOf<ChangesetTemplateConfig>()
        tags.forEach { tag ->
            val config = originalConfigs.firstOrNull { it.name == tag }
            // A new object is built from the stored entry rather than placing the stored one in
            // the table, so edits stay out of the state until saveToState runs.
            val tmpConfig = config
                ?.let { ChangesetTemplateConfig(it) }
                ?: ChangesetTemplateConfig(tag)
            tmpConfigs.add(tmpConfig)
        }
        // setItems replaces the rows, so a second load leaves each tag in the table once.
        table.listTableModel.items = tmpConfigs
        // Forces a repaint after the model's rows are swapped.
        table.updateUI()
    }

    override fun saveToState() {
        val sourceConfigs = table.listTableModel.items
        val targetConfigs = config.state.liquibaseChangesetTemplates

        tags.forEach { tag ->
            val sourceConfig = sourceConfigs.first { it.name == tag }
            val targetConfig = targetConfigs.firstOrNull { it.name == tag }
            if (targetConfig != null) {
                // copyFrom runs only when the row and the stored entry are not equal.
                if (sourceConfig != targetConfig) {
                    targetConfig.copyFrom(sourceConfig)
                }
            } else {
                // only templates that differ from the defaults are stored
                if (sourceConfig != ChangesetTemplateConfig(tag)) {
                    // A new object built from the row is stored, not the row itself, so later
                    // edits in the table do not reach the state directly.
                    targetConfigs.add(ChangesetTemplateConfig(sourceConfig))
                }
            }
        }
    }

    /**
     * Each listener is called once per checkbox edit, with the edited template as the event
     * source.
     */
    internal val actionListeners = mutableListOf<ActionListener>()

    fun addActionListener(listener: ActionListener) {
        actionListeners.add(listener)
    }

    inner class ChangesetTable : TableView<ChangesetTemplateConfig>() {
        init {
            setModelAndUpdateColumns(
                ListTableModel<ChangesetTemplateConfig>(
                    object : ColumnInfo<ChangesetTemplateConfig, String>(EntityResourceBundle.message("name")) {
                        // Shows the tag name; the column is read-only, so rows cannot be renamed.
                        override fun valueOf(item: ChangesetTemplateConfig?): String? = item?.name
                        override fun isCellEditable(item: ChangesetTemplateConfig?): Boolean = false
                    },
                    object : CheckBoxColumnInfo("failOnError") {
                        // A null failOnError is shown as unchecked.
                        override fun valueOf(item: ChangesetTemplateConfig?): Boolean = item
                            ?.let { it.failOnError == true }
                            ?: false

                        override fun setValue(item: ChangesetTemplateConfig?, value: Boolean?) {
                            // Listeners fire before the new value is written, so a listener
                            // reading the item still sees the old value.
                            actionListeners.forEach { it.actionPerformed(ActionEvent(item, 0, "")) }
                            // A null value from the editor is stored as false.
                            item?.let { it.failOnError = value ?: false }
                        }
                    },
                    object : CheckBoxColumnInfo("runOnChange") {
                        override fun valueOf(item: ChangesetTemplateConfig?): Boolean = item
                            ?.let { it.runOnChange == true }
                            ?: false

                        override fun setValue(item: ChangesetTemplateConfig?, value: Boolean?) {
                            actionListeners.forEach { it.actionPerformed(ActionEvent(item, 0, "")) }
                            item?.let { it.runOnChange = value ?: false }
                        }
                    },
                    object : CheckBoxColumnInfo(SettingsResourceBundle.message("changeSet.createPreconditions")) {
                        // Returns null, not false, for tags whose name has no precondition
                        // support; otherwise the stored createPrecondition, which may itself be
                        // null.
                        override fun valueOf(item: ChangesetTemplateConfig?): Boolean? {
                            return item
                                ?.takeIf { LiquibaseConstant.isPreconditionAvailable(it.name) }
                                ?.createPrecondition
                        }

                        override fun setValue(item: ChangesetTemplateConfig?, value: Boolean?) {
                            actionListeners.forEach { it.actionPerformed(ActionEvent(item, 0, "")) }
                            item?.let { it.createPrecondition = value ?: false }
                        }

                        // Editing is allowed only where valueOf can return a stored value,
                        // matching the precondition check above.
                        override fun isCellEditable(item: ChangesetTemplateConfig?): Boolean = item
                            ?.let { LiquibaseConstant.isPreconditionAvailable(it.name) }
                            ?: false
                    }
                )
            )

            setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
            autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
            preferredScrollableViewportSize = JBUI.size(200, -1)
            visibleRowCount = 7
            rowHeight = JBUI.scale(32)
        }
    }

    abstract class CheckBoxColumnInfo(name: String) : ColumnInfo<ChangesetTemplateConfig, Boolean>(name) {
        override fun isCellEditable(item: ChangesetTemplateConfig?): Boolean = true
        /**
         * The boxed java.lang.Boolean class is what JTable maps to its checkbox renderer and
         * editor; the primitive class would not get that mapping.
         */
        override fun getColumnClass(): Class<*> = Boolean::class.javaObjectType
    }
}
