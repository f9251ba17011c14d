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
        return mutableListOf(
            EditableColumnMetaInfo(
                "Persistence unit",
                getter = { it.value },
                setter = { it, value -> it.value = value },
                columnClass = PersistenceUnit::class.java
            ),
            EditableColumnMetaInfo(
                "Class",
                getter = { it.value.constantClass },
                setter = { wrapper, value -> wrapper.value.constantClass = value!! },
                columnClass = String::class.java
            )
        )
    }
}
