/*
 * Renders data stores as list cells, showing relational stores by their description and an icon
 * picked by database type.
 */
package com.telsaria.ampjpb.db.connection

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JList

open class DataSourceCellRender : SimpleListCellRenderer<DataStore?>() {

    override fun customize(list: JList<out DataStore?>, value: DataStore?, index: Int, selected: Boolean, hasFocus: Boolean) {
        if (value is AbstractRdbmsStore) {
            text = value.description
            icon = JpbUiUtil.getDbTypeIcon(value.dbProperties.type)
        } else {
            // Any other store uses its string form, and a null value shows as empty text.
            text = value?.toString() ?: ""
        }
    }
}
