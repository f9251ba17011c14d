/*
 * Supplies the two-column model for the persistence-unit table, where each row wraps one
 * persistence unit. Column 0 reads and replaces the wrapped unit itself, while column 1 reads and
 * writes that unit's constantClass string, so edits in either column change the wrapper's data.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel.ColumnMetaInfo
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel.EditableColumnMetaInfo
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.util.swing.StudioTable.ValueWrapper

class PersistenceUnitToPathTableModel : JpbAbstractTableModel<ValueWrapper<PersistenceUnit>>() {
    init {
        // Column metadata must be built once at construction, before the table reads the column
        // count.
        init()
    }

    override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<ValueWrapper<PersistenceUnit>, *>> {
        // List order fixes column indices, and PersistenceUnitToPathTable installs its unit combo
        // editor on column 0 and its class path editor on column 1.
        return mutableListOf(
            EditableColumnMetaInfo(
                "Persistence unit",
                { it.value },
                { it, value -> it.value = value },
                PersistenceUnit::class.java
            ),
            EditableColumnMetaInfo(
                "Class",
                { it.value.constantClass },
                { wrapper, value -> wrapper.value.constantClass = value!! },
                String::class.java
            )
        )
    }
}
