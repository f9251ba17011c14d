/*
 * A table column shows and edits a MappingType's sqlTypeParameter.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.config.MappingType.SqlTypeParameter
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.util.ui.ColumnInfo

class TypeParametersColumn : ColumnInfo<MappingType, SqlTypeParameter>(SettingsResourceBundle.message("type.parameters")) {
    override fun valueOf(item: MappingType): SqlTypeParameter? {
        return item.sqlTypeParameter
    }

    /**
     * Edits write straight into the MappingType row, and a null value is stored as null.
     */
    override fun setValue(item: MappingType, value: SqlTypeParameter?) {
        item.sqlTypeParameter = value
    }
}
