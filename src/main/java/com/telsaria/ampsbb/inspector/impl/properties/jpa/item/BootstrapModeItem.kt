/*
 * Shows the spring.data.jpa.repositories.bootstrap-mode property as an inspector row whose value
 * is chosen from a fixed list of options. The list and the default value both come from
 * JpaBootstrapMode through toString, so they are spelled the same way as the entries.
 */
package com.telsaria.ampsbb.inspector.impl.properties.jpa.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.JpaInspectorBundle

class BootstrapModeItem(model : PropertySourceSpringInspectorModel)
    : StringPropertyPTableItem(model = model, propertyKey = "spring.data.jpa.repositories.bootstrap-mode", name = JpaInspectorBundle.message("spring.data.jpa.repositories.bootstrap-mode.name")), OptionsTableItem<String> {

    override fun getTooltipText(): String
        = JpaInspectorBundle.message("spring.data.jpa.repositories.bootstrap-mode.tooltip")

    override fun getOptions(): LinkedHashSet<String> {
        // Lists the choices in enum declaration order; the LinkedHashSet keeps that order and
        // drops any repeated string.
        return JpaBootstrapMode.entries.map { it.toString() }.toCollection(LinkedHashSet())
    }

    override fun getDefaultValue(): String {
        return JpaBootstrapMode.DEFAULT.toString()
    }

}
