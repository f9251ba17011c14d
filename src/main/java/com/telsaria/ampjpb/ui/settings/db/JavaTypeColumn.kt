/*
 * Defines a table column, titled from the "java.type" message, that reads and writes the javaClass
 * string of each MappingType row.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.util.ui.ColumnInfo

class JavaTypeColumn : ColumnInfo<MappingType, String>(SettingsResourceBundle.message("java.type")) {

    override fun valueOf(item: MappingType): String? = item.javaClass

    override fun setValue(item: MappingType, value: String?) {
        item.javaClass = value
    }
}
