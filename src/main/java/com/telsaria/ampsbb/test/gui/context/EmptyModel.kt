/*
 * Inspector model with no content: it yields no table items and a presentation made of two empty
 * strings and a null third argument.
 */
package com.telsaria.ampsbb.test.gui.context

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModel

class EmptyModel : SpringInspectorModel {

    /**
     * The refresh handler is ignored because there are no items to refresh.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return emptyList()
    }

    override fun getPresentation(): InspectorModel.InfoPresentation
        = InspectorModel.InfoPresentation("", "", null)
}
