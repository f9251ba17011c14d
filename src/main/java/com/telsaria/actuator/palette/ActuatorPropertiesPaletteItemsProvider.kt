/*
 * Gives the properties palette exactly one item, an ActuatorSettingsItem, through the SpringBuddy
 * palette items provider interface.
 */
package com.telsaria.actuator.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.palette.SpringBuddyPropertiesPaletteItemsProvider

class ActuatorPropertiesPaletteItemsProvider : SpringBuddyPropertiesPaletteItemsProvider {
    override fun getItems(): List<Item> {
        return listOf(ActuatorSettingsItem())
    }
}
