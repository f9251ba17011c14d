/*
 * Combo box of the unique main DbTypes drawn with DbTypeCellRenderer, optionally preceded by a
 * null entry.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.ui.ComboBox

class DbTypeField(isAllowNull: Boolean = false) : ComboBox<DbType>() {

    init {
        renderer = DbTypeCellRenderer()

        if (isAllowNull) {
            addItem(null)
        }
        DbType.getUniqueMainTypes().forEach { addItem(it) }

        // This selects the null entry when nulls are allowed, otherwise the first type.
        selectedIndex = 0
    }
}
