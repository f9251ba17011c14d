/*
 * Builds a settings panel where the user lists Liquibase changes to exclude from diff generation:
 * a caption sits on top and an editable table of tag name and identifier pairs fills the rest.
 * Rows are loaded from the project's LiquibaseChangesConfig only when init is called. They are
 * read back through values, and isModified compares them with the stored list. Adding a row opens
 * the editor on its first column at once, and that column's editor offers a fixed, sorted list of
 * change type names.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.config.LiquibaseChangeIdentifier
import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.EditableTable
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.SelectCellEditor
import com.intellij.openapi.project.Project
import com.intellij.ui.TableUtil
import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import javax.swing.JPanel

class ExcludeChangePanel(val project: Project) : JPanel(BorderLayout(0, 8)) {
    private val table: ExcludeTable = ExcludeTable();

    init {
        add(JBLabel(LiquibaseResourceBundle.message("exclude.from.liquibase.diff.generation")), BorderLayout.NORTH);

        add(table.createTableDecoratorPanel(), BorderLayout.CENTER);

        val excludeValueColumn = table.columnModel.getColumn(0);
        // The choices are sorted alphabetically before being passed in, so the order written here
        // has no effect on the drop-down.
        excludeValueColumn.cellEditor = SelectCellEditor(arrayOf(
                "addAutoIncrement",
                "addColumn",
                "addDefaultValue",
                "addNotNullConstraint",
                "addForeignKeyConstraint",
                "dropColumn",
                "dropSequence",
                "dropNotNullConstraint",
                "modifyDataType",
                "dropForeignKeyConstraint",
                "createIndex",
                "dropIndex",
                "addPrimaryKey",
                "dropPrimaryKey",
                "createSequence",
                "createTable",
                "dropTable",
                "addUniqueConstraint",
                "dropUniqueConstraint"
        ).asList().sorted())
    }

    /**
     * Each read builds a new list from the table rows, so changing the returned list does not
     * change the table.
     */
    val values: MutableList<LiquibaseChangeIdentifier>
        get() {
            return table.values.toMutableList()
        }

    /**
     * Compares as sets, so reordered rows or a repeated row still count as unchanged; for example,
     * rows [A, B, A] against a stored [B, A] give false.
     */
    fun isModified(): Boolean {
        return values.toSet() != LiquibaseChangesConfig.getInstance(project).excludeChanges.toSet();
    }

    fun init(){
        val config = LiquibaseChangesConfig.getInstance(project);
        // Each stored entry is copied into a new identifier, so editing table cells does not touch
        // the objects held by the config until they are saved somewhere else.
        table.setData(config.excludeChanges.map { LiquibaseChangeIdentifier(it.tagName, it.idName) })
    }

    /**
     * The first column holds the tag name and the second the table, column, constraint or index
     * name; both columns are read and written through the identifier's properties.
     */
    class ExcludeTable : EditableTable<LiquibaseChangeIdentifier>() {

        init {
            emptyText.appendText(LiquibaseResourceBundle.message("no.exclude.changes"));
        }

        override fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<LiquibaseChangeIdentifier, *>> {
            val ptis = arrayOf(
                    column("Tag name", LiquibaseChangeIdentifier::tagName, LiquibaseChangeIdentifier::tagName),
                    column("Table/Column/Constraint/Index name", LiquibaseChangeIdentifier::idName, LiquibaseChangeIdentifier::idName)

            );
            return listOf(*ptis);
        }

        override fun newValue(rowIdx: Int): LiquibaseChangeIdentifier {
            // New rows start with both fields empty, whatever row index is passed in.
            return LiquibaseChangeIdentifier("", "");
        }

        override fun addNewValue(): Int {
            val rowIdx = super.addNewValue();

            // Starts editing the first cell of the row that was just added and selects that
            // column, so the user can pick the change type without clicking.
            TableUtil.editCellAt(this, rowIdx, 0);
            this.setColumnSelectionInterval(0, 0);

            return rowIdx;
        }
    }
}
