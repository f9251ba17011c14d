/*
 * A boolean dialog property whose starting value is read from project properties under a fixed
 * key. saveProperty writes the current value back under that same key.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph

class BooleanPropertyGraph(
    private val initialPropKey: String,
    private val defaultValue: Boolean,
    private val propertyGraph: PropertyGraph,
    private val projectProperties: PropertiesComponent
) : DtoCreateDialog.DtoPropertyGraph<Boolean>() {

    override fun createProperty(): GraphProperty<Boolean> {
        // The stored value is read only on first access of the property, not when it is created.
        return propertyGraph.lazyProperty {
            projectProperties.getBoolean(
                initialPropKey,
                defaultValue
            )
        }
    }

    override fun saveProperty() {
        // Passing the default lets the platform clear the key when the value equals the default.
        projectProperties.setValue(initialPropKey, get(), defaultValue)
    }
}
