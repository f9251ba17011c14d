/*
 * An extension point through which other plugins add items to the properties palette. The
 * companion's getItems concatenates the items of every registered implementation in the order the
 * extension point returns them.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.openapi.extensions.ExtensionPointName

interface SpringBuddyPropertiesPaletteItemsProvider {

    fun getItems(): List<Item>

    companion object {
        val EP = ExtensionPointName.create<SpringBuddyPropertiesPaletteItemsProvider>(
            "com.telsaria.ampsbb.propertiesPaletteItemsProvider"
        )

        fun getItems() = EP.extensions.flatMap { it.getItems() }
    }

}
