/*
 * Chooses a table cell editor for each property row by the item's runtime type. Repository
 * return-type rows get dedicated editors, and all other rows fall back to the editor the parent
 * class picks.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.FullReturnRepoMethodTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.ReturnRepoMethodTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaEntityOrProjectionEditor
import com.intellij.openapi.project.Project

class JpaSdPropertyEditors(project: Project) : JpaPropertyEditors(project) {
    /**
     * Created on first use, then one instance is shared by every ReturnRepoMethodTypeItem cell.
     */
    private val myEntityOrProjectionEditor: PTableCellEditor by lazy { JpaEntityOrProjectionEditor(project) }

    /**
     * The type checks run in order, so an item matching both return-type classes gets the
     * entity-or-projection editor; the column is ignored for both.
     */
    override fun getCellEditor(item: PTableItem<*>, column: Int): PTableCellEditor? =
        if (item is ReturnRepoMethodTypeItem)
            myEntityOrProjectionEditor
        else if (item is FullReturnRepoMethodTypeItem)
            myMemberReturnTypeEditor
        else
            super.getCellEditor(item, column)
}
