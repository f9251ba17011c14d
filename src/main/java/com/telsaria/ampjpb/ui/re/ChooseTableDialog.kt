/*
 * Modal dialog that lists Liquibase relations in a single "Name" column with speed search and
 * single selection, so the caller can read getSelectedTable after the dialog closes. The rows are
 * added in createCenterPanel, which runs when init() builds the dialog. A double-click on a
 * selected row closes the dialog with the OK code, just as pressing OK does. The cell renderer
 * shows a schema icon for views and a table icon for every other relation.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellRenderer
import liquibase.structure.core.Relation
import liquibase.structure.core.View

class ChooseTableDialog(project: Project, tables: Collection<Relation>) : HDialogWrapper(project) {

    private val tables: Collection<Relation> = tables
    val model: ListTableModel<Relation> = ListTableModel(TableNameColumnInfo())

    /**
     * Built lazily so that its first use, whether in createCenterPanel or for focus, creates it;
     * the row height is scaled for the screen's density.
     */
    private val table: TableView<Relation> by lazy {
        TableView(model).apply {
            rowHeight = JBUI.scale(32)
        }
    }

    init {
        setTitle(EntityResourceBundle.message("choose.table.or.view"))
        // Runs after the fields above are set, because building the dialog calls
        // createCenterPanel, which reads model and tables.
        init()
    }

    fun getSelectedTable(): Relation? {
        val selectedRow = table.selectedRow
        // selectedRow is -1 when nothing is selected, so the result is null.
        return if (selectedRow >= 0) model.getItem(selectedRow) else null
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return table
    }

    override fun createCenterPanel(): JComponent {
        model.addRows(tables)
        TableSpeedSearch.installOn(table)
        table.selectionMode = ListSelectionModel.SINGLE_SELECTION
        table.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(mouseEvent: MouseEvent?) {
                if (mouseEvent != null) {
                    val mouseTable = mouseEvent.source as JTable
                    // Needs a row to be selected so that closing with OK always leaves
                    // getSelectedTable a non-null result.
                    if (mouseEvent.clickCount == 2 && mouseTable.selectedRow != -1) {
                        close(OK_EXIT_CODE)
                    }
                }
            }
        })
        val scrollPane = ScrollPaneFactory.createScrollPane(table)
        scrollPane.preferredSize = Dimension(400, 600)
        return scrollPane
    }

    class TableNameColumnInfo : ColumnInfo<Relation, String>("Name") {
        /**
         * One renderer instance is shared by every cell in the column.
         */
        private val cellRenderer: TableCellRenderer by lazy { TableNameCellRender() }

        override fun valueOf(item: Relation?): String? {
            return item?.name
        }

        override fun getRenderer(item: Relation?): TableCellRenderer {
            return cellRenderer
        }
    }

    class TableNameCellRender : ColoredTableCellRenderer() {
        override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
            append(value.toString())
            // Looks up the row's item in the model to choose the icon; if the model is not a
            // ListTableModel, the cell keeps only its text.
            val item = (table.model as? ListTableModel<*> ?: return).getItem(row)
            if (item is Relation) {
                icon = if (item is View) {
                    AllIcons.Nodes.DataSchema
                } else {
                    AllIcons.Nodes.DataTables
                }
            }
        }
    }
}
