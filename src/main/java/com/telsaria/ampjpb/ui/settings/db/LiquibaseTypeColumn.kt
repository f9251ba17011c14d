/*
 * A table column that shows and edits the sqlType string of each MappingType row directly.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.util.ui.ColumnInfo

class LiquibaseTypeColumn : ColumnInfo<MappingType, String>(
        SettingsResourceBundle.message("target.type")) {

    override fun valueOf(item: MappingType): String? {
        return item.sqlType
    }

    override fun setValue(item: MappingType, value: String?) {
        item.sqlType = value
    }
}
