/*
 * Renders a fully qualified class name in a list cell as its short name followed by its grayed
 * package, and adds a "default" marker to the entry that equals the provider's default for one
 * Hibernate property. The companion factory methods fix that property to the implicit or physical
 * naming strategy key.
 */
package com.telsaria.ampsbb.facet.jpa.hibernate

import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.telsaria.ampsbb.palette.ColoredDocumentedListClassRenderer
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class HibernatePropListCellRenderer(
        private val propName: String,
        private val defaultPropertiesProvider: HibernateDefaultPropertiesProvider,
        project: Project
) : ColoredDocumentedListClassRenderer<String>(project) {

    companion object {
        fun namingImplicitStrategy(project: Project, defaultPropertiesProvider: HibernateDefaultPropertiesProvider) =
                HibernatePropListCellRenderer("spring.jpa.hibernate.naming.implicit-strategy", defaultPropertiesProvider, project)

        fun namingPhysicalStrategy(project: Project, defaultPropertiesProvider: HibernateDefaultPropertiesProvider) =
                HibernatePropListCellRenderer("spring.jpa.hibernate.naming.physical-strategy", defaultPropertiesProvider, project)
    }

    override fun customizeCellRenderer(list: JList<out String>, value: String?,
                                       index: Int, selected: Boolean, hasFocus: Boolean) {
        // A null cell renders nothing, so the cell stays empty.
        if (value == null) return
        append(NamingUtil.getShortClassName(value))
        append(" ")
        append(NamingUtil.getPackageName(value), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        // The default is looked up on every render; when the provider returns null, no non-null
        // value matches, so no entry gets the marker.
        if (defaultPropertiesProvider.getDefaultValue(propName) == value) {
            append(" default", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
    }
}
