/*
 * Table item that edits one numeric key in a property source. Values parse from the stored string
 * and are written back as text inside a write command; tooltip and input prompt come from
 * constructor arguments.
 */
package com.telsaria.ampsbb.inspector.items

import com.intellij.openapi.command.WriteCommandAction

class DoublePropertyPTableItem(
        model: PropertySourceSpringInspectorModel,
        override val propertyKey: String,
        private val name: String,
        private val defaultValue: Double? = null,
        private val tooltip: String? = null,
        private val prompt: String? = null)
    : DoublePTableItem<PropertySourceSpringInspectorModel>(model), PropertyPTableItem {
    override fun getName(): String = name
    override fun getDefaultValue(): Double? = defaultValue


    override fun doGetValue(): Double? {
        // A missing key or unparsable text such as "abc" gives null; defaultValue is not
        // substituted here.
        return model.getStringPropertyValue(propertyKey)?.toDoubleOrNull()
    }

    override fun getTooltipText(): String? = tooltip

    override fun setValue_(value: Double?) {
        // A Double converts with Kotlin's toString, so 1.0 is stored as "1.0".
        WriteCommandAction.runWriteCommandAction(project) {
            // Null is passed through, so clearing the field clears the key instead of writing "null".
            model.setPropertyValue(propertyKey, value?.toString())
        }
    }

    override val inputPrompt: String? get() = prompt
}
