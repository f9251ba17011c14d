/*
 * Table item for the datasource driver class name, whose option list is built from the driver
 * classes of the known database types.
 */
package com.telsaria.ampsbb.inspector.impl.properties.datasource.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampsbb.inspector.impl.properties.datasource.SpringDataSourceInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.JpaInspectorBundle

class DriverClassNameItem(
    key: String,
    model: SpringDataSourceInspectorModel
) : StringPropertyPTableItem(model, key,
    JpaInspectorBundle.message("driver-class-name.name"),
    tooltip = JpaInspectorBundle.message("driver-class-name.tooltip")
), OptionsTableItem<String> {

    /**
     * Types with no driver class are skipped, and LinkedHashSet keeps the order from
     * DbType.allTypes while listing a driver class shared by several types once.
     */
    override fun getOptions(): LinkedHashSet<String>
        = LinkedHashSet(DbType.allTypes(true)
            .mapNotNull { dbType -> dbType.driverClass })
}
