/*
 * Table column that shows and edits a mapping row's SQL type as text, reading and writing the
 * item's sqlType property directly.
 */
package com.telsaria.ampjpb.ui.settings.re

import com.telsaria.ampjpb.config.ReMappingType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.util.ui.ColumnInfo

class SqlTypeColumn : ColumnInfo<ReMappingType, String>(SettingsResourceBundle.message("sql.type")) {
    override fun valueOf(item: ReMappingType): String? = item.sqlType
    override fun setValue(item: ReMappingType, value: String?) { item.sqlType = value }
}
