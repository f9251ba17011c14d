/*
 * Draws DbType list entries with an icon and a label, using a localized name for MssqlType. Values
 * that are not a DbType, including null, are left blank.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList

class DbTypeCellRenderer : ColoredListCellRenderer<Any>() {
    override fun customizeCellRenderer(list: JList<out Any>, value: Any?, index: Int, selected: Boolean, hasFocus: Boolean) {
        if (value is DbType) {
            append( if (value is MssqlType) DbDriversBundle.message("microsoft.sql.server") else value.toString() )
            icon = JpbUiUtil.getDbTypeIcon(value)
        }
    }
}
