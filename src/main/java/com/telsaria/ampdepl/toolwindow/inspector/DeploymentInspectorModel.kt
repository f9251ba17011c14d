package com.telsaria.ampdepl.toolwindow.inspector

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.intellij.psi.PsiFile

/**
 * A model the deployment inspector shows: the file it was resolved from and the items of its
 * properties table.
 */
interface DeploymentInspectorModel : InspectorModel {

    /**
     * The file the model describes; by default the file of its element.
     */
    val psiFile: PsiFile?
        get() = psiElement?.containingFile

    /**
     * The properties table's rows, read under a read action.
     */
    fun getItems(): List<PTableItem<*>>
}
