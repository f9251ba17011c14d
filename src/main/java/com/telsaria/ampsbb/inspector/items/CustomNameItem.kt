/*
 * Lets an item supply its own renderer for its name cell.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.ui.ptable.PNameRenderer

interface CustomNameItem {
    fun getNameRenderer(): PNameRenderer
}
