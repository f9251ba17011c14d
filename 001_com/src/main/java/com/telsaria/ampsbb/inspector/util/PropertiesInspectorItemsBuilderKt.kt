@file:JvmName("PropertiesInspectorItemsBuilderKt")

package com.telsaria.ampsbb.inspector.util

import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.DoublePropertyPTableItem
import com.telsaria.ampsbb.inspector.items.EditorType
import com.telsaria.ampsbb.inspector.items.EnumPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.IntPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

/**
 * Adds an integer property row to this container. The key is used as given, with no prefix
 * applied.
 */
fun PTableItemsContainer.intProp(
        model: PropertySourceSpringInspectorModel,
        key: String,
        name: String,
        defaultValue: Int? = null,
        tooltip: String? = null,
        prompt: String? = null
) {
    item(IntPropertyPTableItem(model, key, name, defaultValue, tooltip, prompt))
}

/**
 * Adds a string property row using named arguments, so the prompt and tooltip cannot be swapped by
 * position.
 */
fun PTableItemsContainer.stringProp(
        model: PropertySourceSpringInspectorModel,
        key: String,
        name: String,
        prompt: String? = null,
        tooltip: String? = null
) {
    item(StringPropertyPTableItem(model, key, name, defaultValue = prompt, tooltip = tooltip))
}

fun PTableItemsContainer.booleanProp(
        model: PropertySourceSpringInspectorModel,
        key: String,
        name: String,
        defaultValue: Boolean? = null,
        tooltip: String? = null
) {
    item(BooleanPropertyPTableItem(model, key, name, defaultValue, tooltip))
}


fun PTableItemsContainer.doubleProp(
        model: PropertySourceSpringInspectorModel,
        key: String,
        name: String,
        defaultValue: Double? = null,
        tooltip: String? = null,
        prompt: String? = null,
) {
    item(DoublePropertyPTableItem(model, key, name, defaultValue, tooltip, prompt))
}


/**
 * Adds an enum property row. Option labels come from toString unless optionValueProvider is given,
 * and a combo box is the default editor.
 */
fun <T : Enum<T>> PTableItemsContainer.enumProp(
        model: PropertySourceSpringInspectorModel,
        propertyKey: String,
        name: String,
        enumClass: Class<T>,
        emptyToNull: Boolean = true,
        tooltip: String? = null,
        prompt: String? = null,
        withNullableValue: Boolean = false,
        optionValueProvider: (T) -> String = { it.toString() },
        editorType: EditorType = EditorType.COMBO_BOX,
        showIfPropertyValueExists: Boolean = false,
) {
    if (showIfPropertyValueExists && model.propertySource.findProperty(propertyKey) == null) return
    // Arguments from model through optionValueProvider are passed by position, so their order must
    // match the constructor. The editor type is passed by name.
    item(
            EnumPropertyPTableItem(
                    model,
                    propertyKey,
                    name,
                    enumClass,
                    emptyToNull,
                    tooltip,
                    prompt,
                    withNullableValue,
                    optionValueProvider,
                    editorType = editorType
            )
    )
}
