/*
 * Tree node for one table whose children are its columns, read from the database model on each
 * request through a smart pointer. The class is public and exposes both the data store and the
 * current table element.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.DataStore
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class UTableSection(
        project: Project,
        tableNode: DbElement,
        val dataStore: DataStore
) : HStringSection(project, tableNode.name, JpaIcons.Tree.Table) {

    private val tableNodeRef: SmartPsiElementPointer<DbElement> = SmartPointerManager.createPointer(tableNode)

    /**
     * This is resolved on every read, so it returns null once the table is gone from the model.
     */
    val tableNode: DbElement?
        get() = tableNodeRef.element

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
            // A table that no longer resolves shows no columns.
            val tableNode = tableNode ?: return emptyList()

            // Columns keep model order, one node each.
            return tableNode.getDasChildren(ObjectKind.COLUMN)
                    .map { columnNode ->
                        UColumnSection(project, columnNode)
                    }
                    .toList()
        }
}
