/*
 * Shows three naming templates (Table, Column and Entity) as editable rows, and each column reads
 * and writes one field of an EntityNameTemplate directly. loadFromState parses the three state
 * strings into rows and records each row's string form as a baseline. isModified compares the
 * rows' current string forms with that baseline, and saveState writes them back by row name. The
 * leading checkbox column gates editing: every other editable column accepts edits only on a
 * selected row.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampjpb.config.ProjectState
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellEditor

class NameTemplatesTable : TableView<EntityNameTemplate>() {
    /**
     * Keyed by row name; it is cleared and refilled on each loadFromState, so the baseline always
     * matches the rows that were just loaded.
     */
    private val initTemplateStrValues: MutableMap<String, String?> = mutableMapOf()

    init {
        val columns: Array<ColumnInfo<EntityNameTemplate, *>> = arrayOf(
                SelectedColumnInfo(),
                NameColumnInfo(),
                CaseColumnInfo(),
                PrefixColumnInfo(),
                PostfixColumnInfo(),
                UnderscoreColumnInfo(),
                PluralizeColumnInfo()
        )
        setModelAndUpdateColumns(ListTableModel<EntityNameTemplate>(*columns))
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        this.autoResizeMode = AUTO_RESIZE_LAST_COLUMN
        this.preferredScrollableViewportSize = JBUI.size(200, -1)
        this.visibleRowCount = 8 - 1
        rowHeight = JBUI.scale(32)
    }

    fun saveState(state: ProjectState) {
        // Looks rows up by name, so all three names must be present: the !! below throws
        // NullPointerException when a row is missing. With duplicate names, associateBy keeps the
        // last row.
        val templates = listTableModel.items.associateBy { it.name }
        state.tableNameTemplate = templates[TABLE_COLUMN_NAME]!!.convertToString()
        state.columnNameTemplate = templates[COLUMN_COLUMN_NAME]!!.convertToString()
        state.entityNameTemplate = templates[ENTITY_COLUMN_NAME]!!.convertToString()
    }

    fun loadFromState(state: ProjectState) {
        initTemplateStrValues.clear()
        val initTemplates = mutableListOf<EntityNameTemplate>()
        initTemplates.add(parseEntityTemplate(TABLE_COLUMN_NAME, state.tableNameTemplate))
        initTemplates.add(parseEntityTemplate(COLUMN_COLUMN_NAME, state.columnNameTemplate))
        initTemplates.add(parseEntityTemplate(ENTITY_COLUMN_NAME, state.entityNameTemplate))
        // Replacing the whole item list resets the table to exactly these three rows, in this
        // order.
        listTableModel.items = initTemplates
    }

    private fun parseEntityTemplate(templateName: String, value: String?): EntityNameTemplate {
        val template = EntityNameTemplate.parse(templateName, value)
        // Records the re-serialised parsed template rather than the raw state string, so a stored
        // value that parse normalises does not show as modified right after loading.
        initTemplateStrValues += templateName to template.convertToString()
        return template
    }

    fun isModified(): Boolean {
        val currTemplates: Collection<EntityNameTemplate> = listTableModel.items
        // A row count that differs from the baseline size counts as modified at once. Otherwise,
        // any row whose current string differs from its baseline entry marks the table modified,
        // and so does a row whose name has no entry and so gives null. Before any load both sides
        // are empty, and the result is false.
        return if (currTemplates.size != initTemplateStrValues.size) true else {
            currTemplates.any { currTemplate -> initTemplateStrValues[currTemplate.name] != currTemplate.convertToString() }
        }
    }

    class SelectedColumnInfo : ColumnInfo<EntityNameTemplate, Boolean>("") {
        override fun valueOf(item: EntityNameTemplate?) = item?.isSelected

        /**
         * Always editable, so a row can be selected or deselected whatever its other values are.
         */
        override fun isCellEditable(item: EntityNameTemplate?) = true

        override fun setValue(item: EntityNameTemplate?, value: Boolean?) {
            item?.isSelected = value
        }

        /**
         * The boxed Boolean class makes the table render and edit this column as a checkbox.
         */
        override fun getColumnClass() = Boolean::class.javaObjectType

        override fun getWidth(table: JTable?): Int {
            return 30
        }
    }

    class NameColumnInfo : ColumnInfo<EntityNameTemplate, String>("Target") {
        override fun valueOf(item: EntityNameTemplate?) = item?.name
    }

    class PrefixColumnInfo : ColumnInfo<EntityNameTemplate, String>("Prefix") {
        override fun valueOf(item: EntityNameTemplate?) = item?.prefix

        /**
         * Like the other option columns, editable only while the row's checkbox is ticked; a null
         * item counts as not editable.
         */
        override fun isCellEditable(item: EntityNameTemplate?) = item?.isSelected ?: false

        override fun setValue(item: EntityNameTemplate?, value: String?) {
            item?.prefix = value
        }
    }

    class PostfixColumnInfo : ColumnInfo<EntityNameTemplate, String>("Postfix") {
        override fun valueOf(item: EntityNameTemplate?) = item?.postfix

        override fun isCellEditable(item: EntityNameTemplate?) = item?.isSelected ?: false

        override fun setValue(item: EntityNameTemplate?, value: String?) {
            item?.postfix = value
        }
    }

    class UnderscoreColumnInfo : ColumnInfo<EntityNameTemplate, Boolean>("Underscore") {
        override fun valueOf(item: EntityNameTemplate?) = item?.isUnderscore

        override fun isCellEditable(item: EntityNameTemplate?) = item?.isSelected ?: false

        override fun setValue(item: EntityNameTemplate?, value: Boolean?) {
            item?.isUnderscore = value
        }

        override fun getColumnClass() = Boolean::class.javaObjectType
    }

    class PluralizeColumnInfo : ColumnInfo<EntityNameTemplate, Boolean>("Pluralize") {
        override fun valueOf(item: EntityNameTemplate?) = item?.isPluralize

        /**
         * Elvis binds tighter than &&, so this reads (isSelected ?: false) && name == Table. A
         * selected Table row is editable here, while a selected Column or Entity row is not.
         */
        override fun isCellEditable(item: EntityNameTemplate?) = item?.isSelected ?: false && item?.name == TABLE_COLUMN_NAME

        override fun setValue(item: EntityNameTemplate?, value: Boolean?) {
            item?.isPluralize = value
        }

        override fun getColumnClass() = Boolean::class.javaObjectType
    }

    class CaseColumnInfo : ColumnInfo<EntityNameTemplate, EntityNameTemplate.NameCase>("Case") {
        override fun valueOf(item: EntityNameTemplate?) = item?.nameCase

        override fun isCellEditable(item: EntityNameTemplate?): Boolean {
            return item?.isSelected ?: false
        }

        override fun getEditor(item: EntityNameTemplate?): TableCellEditor? {
            // Every row shares the single combo-box editor instance provided by the platform.
            return ComboBoxTableCellEditor.INSTANCE
        }

        override fun setValue(item: EntityNameTemplate?, value: EntityNameTemplate.NameCase?) {
            item?.nameCase = value
        }
    }

    companion object {
        const val ENTITY_COLUMN_NAME = "Entity"
        const val TABLE_COLUMN_NAME = "Table"
        const val COLUMN_COLUMN_NAME = "Column"
    }
}
