/*
 * A selection pop-up over palette items, where each item is offered as a palette item action built
 * from that item.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.enp.PaletteItemActionGroup
import com.telsaria.ampsbb.util.SelectItemPopUp

class PaletteItemsPopUp(title: String, items: List<Item>) : SelectItemPopUp<Item>(title, items) {
    override fun createAction(item: Item): PaletteItemActionGroup.ItemAction = PaletteItemActionGroup.ItemAction(item)
}
