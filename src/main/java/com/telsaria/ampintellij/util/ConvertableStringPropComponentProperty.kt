/*
 * Delegated property that stores a typed value as a string through propComponent, with subclasses
 * supplying both conversions.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.project.Project

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ConvertableStringPropComponentProperty<T>(
        private val project: Project?,
        private val name: String?,
        private val defaultValue: T
): ReadWriteProperty<Any?, T> {

    /**
     * Lazy, so convertToString on the default runs only at the first setValue and not while the
     * base constructor is running.
     */
    private val defaultToStringValue: String by lazy { convertToString(defaultValue) }

    abstract fun convertToString(value: T): String

    abstract fun convertFromString(str: String): T

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A missing stored value, or one whose conversion throws, yields the default.
        val stringValue = propComponent(project).getValue(propName(name, thisRef, property)) ?: return this.defaultValue
        return runCatching { convertFromString(stringValue) }.getOrDefault(this.defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val toStringValue = convertToString(value)
        propComponent(project).setValue(propName(name, thisRef, property), toStringValue, defaultToStringValue)
    }
}
