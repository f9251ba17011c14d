/*
 * Renders a ddl-auto value into a list cell and appends a grayed " default" marker when it equals
 * the provider's default for spring.jpa.hibernate.ddl-auto.
 */
package com.telsaria.ampsbb.facet.jpa.hibernate

import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

internal class AutoDllColoredComponentCustomizer(defaultPropertiesProvider: HibernateDefaultPropertiesProvider) {

    /**
     * Read once at construction; if the provider returns null, no value can match, so the marker
     * never appears.
     */
    private val defaultValue = defaultPropertiesProvider.getDefaultValue("spring.jpa.hibernate.ddl-auto")

    fun customize(coloredComponent: SimpleColoredComponent, value: String) {
        coloredComponent.append(value)
        if (value == defaultValue) {
            coloredComponent.append(" default", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}
