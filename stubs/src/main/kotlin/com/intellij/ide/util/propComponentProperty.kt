// Stand-in for the IntelliJ Platform's propComponentProperty: a delegated property kept in PropertiesComponent.
package com.intellij.ide.util

import com.intellij.openapi.project.Project
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> propComponentProperty(project: Project? = null, defaultValue: T, name: String? = null): ReadWriteProperty<Any, T> =
    object : ReadWriteProperty<Any, T> {
        private fun component() = if (project == null) PropertiesComponent.getInstance() else PropertiesComponent.getInstance(project)

        private fun key(thisRef: Any, property: KProperty<*>) = name ?: "${thisRef.javaClass.name}.${property.name}"

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            val value = component().getValue(key(thisRef, property)) ?: return defaultValue
            return when (defaultValue) {
                is Boolean -> value.toBoolean()
                is Int -> value.toIntOrNull() ?: defaultValue
                is Long -> value.toLongOrNull() ?: defaultValue
                is Float -> value.toFloatOrNull() ?: defaultValue
                else -> value
            } as T
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            component().setValue(key(thisRef, property), if (value == defaultValue) null else value?.toString())
        }
    }
