package com.telsaria.ampdepl.util

interface PropertyValueProvider {
    /**
     * May return null when no value can be produced.
     */
    fun getValue(value: PropertyValue) : String?
}
