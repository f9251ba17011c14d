package com.telsaria.ampsbb.inspector

import com.intellij.openapi.project.Project
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel

/**
 * What the inspector shows of a Spring element (a bean, a configuration, a property source): the
 * rows of its property table.
 */
interface SpringInspectorModel : InspectorModel {

    /** The project of the model's element; null without an element. */
    val project: Project?
        get() = psiElement?.project

    /** The rows of the property table; refreshHandler rebuilds the inspector after an edit. */
    fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>>
}
