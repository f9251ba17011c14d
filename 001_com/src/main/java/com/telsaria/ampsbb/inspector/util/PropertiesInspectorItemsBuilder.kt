package com.telsaria.ampsbb.inspector.util

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

/**
 * Collects property rows for one model under a shared key prefix and turns them into table items
 * when built.
 */
class PropertiesInspectorItemsBuilder(
    private val prefix: String,
    private val model: PropertySourceSpringInspectorModel
) {

    /**
     * Items are stored as deferred actions rather than built at once, so they are added to the
     * container only inside build(), in call order.
     */
    private var containerMutators: MutableList<(PTableItemsContainer) -> Unit> = mutableListOf()


    fun stringProp(key: String, name: String, prompt: String? = null, tooltip: String? = null) {
        addItem(StringPropertyPTableItem(model, createPropertyKey(key), name, tooltip = tooltip, defaultValue = prompt))
    }

    fun booleanProp(key: String, name: String, defaultValue: Boolean? = null, tooltip: String? = null) {
        addItem(BooleanPropertyPTableItem(model, createPropertyKey(key), name, defaultValue, tooltip))
    }


    private fun build(): List<PTableItem<*>> {
        return buildPTableItems {
            // Replays every recorded action against the same container, so the rows keep the order
            // in which the helper functions were called.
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
        // A blank prefix, including whitespace only, leaves the key unchanged. With prefix
        // "server" and key "port" the result is "server.port".
        return if (prefix.isBlank()) key else "$prefix.${key}"
    }


    companion object {

        fun PropertySourceSpringInspectorModel.buildItems(
            prefix: String = "",
            configure: PropertiesInspectorItemsBuilder.() -> Unit
        ): List<PTableItem<*>> {
            // The builder is created fresh for each call, so no collected items leak between
            // calls.
            return PropertiesInspectorItemsBuilder(prefix, this).apply(configure).build()
        }

    }

}
