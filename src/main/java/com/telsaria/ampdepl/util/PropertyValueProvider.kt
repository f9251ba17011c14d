/*
 * Defines how a PropertyValue is turned into a string and helpers to create and resolve values.
 */
package com.telsaria.ampdepl.util

interface PropertyValueProvider {
    fun getValue(value: PropertyValue) : String?
}

/**
 * The literals match ConstantPropertyProvider.ID and VALUE_PROP.
 */
fun constPropertyValue(value: String): PropertyValue = PropertyValue(
        provider = "const",
        parameters = linkedMapOf("value" to value)
)

/**
 * Null if no provider matches.
 */
fun PropertyValue.calculate(): String? = PropertyValueProviderEPBean.getValue(this)
