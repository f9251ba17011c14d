/*
 * Folder node that puts every index of every table in a schema into one flat list. It holds the
 * schema through a smart pointer and only walks the tables and their indexes when children are
 * requested, so the list follows the current model.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

internal class UIndexesSection(
        project: Project,
        schemaNode: DbElement
) : HStringSection(project, SQLBundle.message("structure.indexes.name"), AllIcons.Nodes.Folder) {

    /**
     * A smart pointer gives null once the schema element is invalid, instead of holding a dead
     * element.
     */
    private val schemaNodeRef: SmartPsiElementPointer<DbElement> = SmartPointerManager.createPointer(schemaNode)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
            val schemaNode = schemaNodeRef.element ?: return emptyList()

            val tableNodes = schemaNode.getDasChildren(ObjectKind.TABLE)

            // Indexes stay grouped by table in model order: tables a and b with indexes i1 and i2
            // give a.i1, then b.i2.
            return tableNodes.flatMap { tableNode ->
                tableNode.getDasChildren(ObjectKind.INDEX).map { indexNode ->
                    UIndexSection(project, tableNode.name, indexNode)
                }
            }.toList()
        }
}
