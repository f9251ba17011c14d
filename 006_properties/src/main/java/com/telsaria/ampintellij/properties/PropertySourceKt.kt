@file:JvmName("PropertySourceKt")

package com.telsaria.ampintellij.properties

fun PropertySource?.getOrDefault(key: String, defaultValue: String): String {
    return this?.getPropertyValue(key) ?: defaultValue
}

fun PropertySource.updateOrDeleteProperty(key: String, value: String?, writeDefault: Boolean = false, defaultValue: String? = null) {
    // Skips writing a value equal to the default when the key is absent, so defaults are not added
    // to files unless writeDefault asks for it.
    if (!writeDefault && this.findProperty(key) == null && value == defaultValue) return
    this.updateOrDeleteProperty(key) { value }
}

fun PropertySource.updateOrDeleteProperty(key: String, valueHolder: () -> Any?) {
    val value = valueHolder()?.toString()
    // Null, empty and blank values all delete the property instead of writing it.
    if (value.isNullOrBlank()) {
        this.findProperty(key)?.delete()
    } else {
        this.setProperty(key, value)
    }
}
