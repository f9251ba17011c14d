/*
 * Exposes the spring.jpa.hibernate.ddl-auto key as an inspector row whose string value is picked
 * from a fixed option set built from AutoDdlType. Cell drawing is handed to a customizer that also
 * gets the Hibernate defaults provider.
 */
package com.telsaria.ampsbb.inspector.impl.properties.hibernate.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.jpa.hibernate.AutoDllColoredComponentCustomizer
import com.telsaria.ampsbb.inspector.impl.properties.jpa.SpringJpaInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.jpa.hibernate.AutoDdlType
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.intellij.ui.SimpleColoredComponent

internal class AutoDDLItem(
    model: SpringJpaInspectorModel,
    private val hibernateDefaultPropertiesProvider: HibernateDefaultPropertiesProvider,
) : StringPropertyPTableItem(
    model,
    propertyKey = "spring.jpa.hibernate.ddl-auto",
    name = JpaInspectorBundle.message("spring.jpa.hibernate.ddl-auto.name")
), OptionsTableItem<String> {

    override fun getTooltipText(): String
        = JpaInspectorBundle.message("spring.jpa.hibernate.ddl-auto.tooltip")
    /**
     * Maps every AutoDdlType entry to its value. LinkedHashSet keeps the enum's declaration order
     * and collapses duplicate values.
     */
    override fun getOptions()
        = LinkedHashSet(AutoDdlType.entries.map { it.value })

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        // A new customizer is built on every render call, so it holds no state between cells.
        AutoDllColoredComponentCustomizer(hibernateDefaultPropertiesProvider).customize(coloredComponent, value)
    }

    /**
     * Reports NONE's value as the default without querying the defaults provider, unlike the two
     * naming-strategy items.
     */
    override fun getDefaultValue(): String
        = AutoDdlType.NONE.value
}
