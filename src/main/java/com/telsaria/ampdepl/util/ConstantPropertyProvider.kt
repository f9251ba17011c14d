/*
 * Resolves a constant property value by returning its "value" parameter, or null if absent.
 */
package com.telsaria.ampdepl.util

class ConstantPropertyProvider : PropertyValueProvider {
    companion object {
        const val ID = "const"
        const val VALUE_PROP = "value"
    }

    override fun getValue(value: PropertyValue): String? {
        return value.parameters[VALUE_PROP]
    }
}
