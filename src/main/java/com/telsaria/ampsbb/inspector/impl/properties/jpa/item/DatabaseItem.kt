/*
 * Shows the spring.jpa.database-platform property as an inspector row whose value is chosen from a
 * fixed list of options. The list and the default value both come from JpaDatabase through
 * toString.
 */
package com.telsaria.ampsbb.inspector.impl.properties.jpa.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.jpa.jpa.JpaDatabase
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.JpaInspectorBundle

class DatabaseItem(model : PropertySourceSpringInspectorModel)
    : StringPropertyPTableItem(model = model, propertyKey = "spring.jpa.database-platform", name = JpaInspectorBundle.message("spring.jpa.database-platform.name")), OptionsTableItem<String> {

    override fun getTooltipText(): String
        = JpaInspectorBundle.message("spring.jpa.database-platform.tooltip")

    override fun getOptions(): LinkedHashSet<String> {
        // Lists the choices in enum declaration order; the LinkedHashSet keeps that order and
        // drops any repeated string.
        return JpaDatabase.entries.map { it.toString() }.toCollection(LinkedHashSet())
    }

    override fun getDefaultValue(): String {
        return JpaDatabase.DEFAULT.toString()
    }

}
