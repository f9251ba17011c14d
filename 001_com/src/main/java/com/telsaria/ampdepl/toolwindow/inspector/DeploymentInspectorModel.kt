package com.telsaria.ampdepl.toolwindow.inspector

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel

/**
 * A model the deployment inspector shows: the items of its properties table (the file it was
 * resolved from is InspectorModel's getPsiFile()).
 */
interface DeploymentInspectorModel : InspectorModel {

    /**
     * The properties table's rows, read under a read action.
     */
    fun getItems(): List<PTableItem<*>>
}
