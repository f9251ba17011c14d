/*
 * Mirrors the implicit-strategy row for the physical naming-strategy key. Options come from the
 * physical candidates of the project's inheritor search. Rendering and the default both use the
 * injected Hibernate defaults provider.
 */
package com.telsaria.ampsbb.inspector.impl.properties.hibernate.item

import com.telsaria.ampsbb.facet.jpa.hibernate.HibernatePropListCellRenderer
import com.telsaria.ampsbb.inspector.items.ClassPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import javax.swing.ListCellRenderer

class PhysicalStrategyItem(
    model: PropertySourceSpringInspectorModel,
    private val defaultPropertiesProvider: HibernateDefaultPropertiesProvider
) : ClassPropertyPTableItem(
    model,
    propertyKey = "spring.jpa.hibernate.naming.physical-strategy",
    name = JpaInspectorBundle.message("spring.jpa.hibernate.physical-strategy.name"),
) {
    override fun getTooltipText(): String
        = JpaInspectorBundle.message("spring.jpa.hibernate.physical-strategy.tooltip")
    /**
     * Re-runs the physical-strategy search on every call, with no caching in this item.
     */
    override fun getOptions(): LinkedHashSet<String>
        = InheritorClassesSearch.getInstance(project).physicalStrategyCandidates()
    /**
     * The renderer is built from the project and the same defaults provider used by
     * getDefaultValue, so the list and the default agree.
     */
    override fun getRenderer(): ListCellRenderer<*> =
            HibernatePropListCellRenderer.namingPhysicalStrategy(project, defaultPropertiesProvider) as ListCellRenderer<*>
    /**
     * Key literal duplicates propertyKey above and must be changed together with it. The result is
     * null when the provider lacks an entry.
     */
    override fun getDefaultValue(): String?
        = defaultPropertiesProvider.getDefaultValue("spring.jpa.hibernate.naming.physical-strategy")
}
