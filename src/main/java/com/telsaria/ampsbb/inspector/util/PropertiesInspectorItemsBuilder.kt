/*
 * Collects editable property rows for an inspector table that is tied to a property-source model.
 * The builder does not add rows right away; each prop call queues a closure. The buildItems
 * extension runs the caller's configure block first, then replays the queued closures inside
 * buildPTableItems. The top-level extension functions add rows straight into an existing container
 * and use the key exactly as given, with no prefix.
 */
package com.telsaria.ampsbb.inspector.util

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.DoublePropertyPTableItem
import com.telsaria.ampsbb.inspector.items.EditorType
import com.telsaria.ampsbb.inspector.items.EnumPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.IntPropertyPTableItem

class PropertiesInspectorItemsBuilder(
    private val prefix: String,
    private val model: PropertySourceSpringInspectorModel
) {

    /**
     * Closures are replayed in the order they were added, so rows appear in the same order as the
     * prop calls.
     */
    private var containerMutators: MutableList<(PTableItemsContainer) -> Unit> = mutableListOf()


    /**
     * The prompt becomes the string row's defaultValue, and the key gets the builder's prefix.
     */
    fun stringProp(key: String, name: String, prompt: String? = null, tooltip: String? = null) {
        addItem(StringPropertyPTableItem(model, createPropertyKey(key), name, tooltip = tooltip, defaultValue = prompt))
    }

    fun booleanProp(key: String, name: String, defaultValue: Boolean? = null, tooltip: String? = null) {
        addItem(BooleanPropertyPTableItem(model, createPropertyKey(key), name, defaultValue, tooltip))
    }


    /**
     * Each queued closure runs against the container that buildPTableItems supplies, and whatever
     * that call returns is the result.
     */
    private fun build(): List<PTableItem<*>> {
        return buildPTableItems {
            containerMutators.forEach {
                it.invoke(this)
            }
        }
    }

    private fun addItem(item: PTableItem<*>) {
        containerMutators.add {
            it.item(item)
        }
    }

    private fun createPropertyKey(key: String): String {
        // With prefix "server" and key "port" this gives "server.port". A blank prefix, such as ""
        // or "  ", leaves the key unchanged.
        return if (prefix.isBlank()) key else "$prefix.${key}"
    }


    companion object {

        fun PropertySourceSpringInspectorModel.buildItems(
            prefix: String = "",
            configure: PropertiesInspectorItemsBuilder.() -> Unit
        ): List<PTableItem<*>> {
            // The configure block runs on a new builder bound to this model, so all its calls are
            // queued before build replays them.
            return PropertiesInspectorItemsBuilder(prefix, this).apply(configure).build()
        }

    }

}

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
 * Like the builder's stringProp, but the key is used as passed, so it must already be fully
 * qualified.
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
    // When showIfPropertyValueExists is set, the row is skipped entirely if findProperty returns
    // null for the key. Otherwise the row is always added.
    if (showIfPropertyValueExists && model.propertySource.findProperty(propertyKey) == null) return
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
