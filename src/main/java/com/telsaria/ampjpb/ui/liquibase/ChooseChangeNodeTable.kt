/*
 * Shows a single-selection table of change nodes with two columns: the change's presentable text,
 * and an editable checkbox bound to each item's isSelected flag. Ticking a box writes straight
 * into its ChangeNodeInfo item, so callers read the choice back from the table model's items.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel

import javax.swing.JTable
import javax.swing.ListSelectionModel

class ChooseChangeNodeTable : TableView<ChangeNodeInfo>() {

    init {
        setModelAndUpdateColumns(
            ListTableModel<ChangeNodeInfo>(
                ChangeNameColumnInfo(),
                SelectedColumnInfo()
            )
        )

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        preferredScrollableViewportSize = JBUI.size(200, -1)
        visibleRowCount = 7
        rowHeight = JBUI.scale(32)
    }

    class ChangeNameColumnInfo : ColumnInfo<ChangeNodeInfo, String>(
        "Change"
    ) {
        override fun valueOf(item: ChangeNodeInfo?) = item?.presentableText
    }

    class SelectedColumnInfo :
        ColumnInfo<ChangeNodeInfo, Boolean>("") {

        override fun valueOf(item: ChangeNodeInfo?) = item?.isSelected

        override fun setValue(item: ChangeNodeInfo?, value: Boolean?) {
            // A null value counts as unchecked, and a null item is ignored.
            item?.isSelected = value ?: false
        }

        override fun isCellEditable(item: ChangeNodeInfo?) = true

        override fun getColumnClass(): Class<*> {
            // The boxed Boolean class makes the table render and edit this column as a
            // checkbox.
            return Boolean::class.javaObjectType
        }

        /**
         * A fixed narrow width that fits the checkbox.
         */
        override fun getWidth(table: JTable?) = 30

    }
}
