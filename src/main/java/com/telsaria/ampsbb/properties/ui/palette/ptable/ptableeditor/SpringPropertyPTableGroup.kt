/*
 * Represents a property-table group row whose name is the given string.
 */
package com.telsaria.ampsbb.properties.ui.palette.ptable.ptableeditor

import com.telsaria.ampintellij.ui.ptable.PTableGroupItem
import com.telsaria.ampintellij.ui.ptable.PTableItem

class SpringPropertyPTableGroup(private val groupName: String) : PTableGroupItem() {

    override fun getName(): String = groupName

    override fun getChildLabel(item: PTableItem<*>): String {
        if (item is SpringPropertyPTableGroup) {
            // A nested group drops this group's name and a dot from its label, so "server.port"
            // under "server" shows "port".
            return item.name.removePrefix(groupName + ".")
        }
        return super.getChildLabel(item)
    }
}
