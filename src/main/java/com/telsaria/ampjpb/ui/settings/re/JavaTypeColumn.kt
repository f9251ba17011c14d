/*
 * Table column that shows and edits a mapping row's Java type as text, reading and writing the
 * item's javaClass property directly.
 */
package com.telsaria.ampjpb.ui.settings.re

import com.telsaria.ampjpb.config.ReMappingType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.util.ui.ColumnInfo

class JavaTypeColumn : ColumnInfo<ReMappingType, String>(SettingsResourceBundle.message("java.type")) {
    override fun valueOf(item: ReMappingType): String? = item.javaClass
    override fun setValue(item: ReMappingType, value: String?) { item.javaClass = value }
}
