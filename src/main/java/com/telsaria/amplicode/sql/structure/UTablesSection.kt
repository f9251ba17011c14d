/*
 * Folder node listing every table of a schema. Children are rebuilt on each request from the
 * schema resolved through a smart pointer, and the data store given here is handed unchanged to
 * every table node.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

internal class UTablesSection(
        project: Project,
        schemaNode: DbElement,
        private val dataStore: DataStore
) : HStringSection(project, SQLBundle.message("structure.tables.name"), AllIcons.Nodes.Folder) {

    private val schemaNodeRef: SmartPsiElementPointer<DbElement> = SmartPointerManager.createPointer(schemaNode)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
            // A schema that no longer resolves gives an empty folder.
            val schemaNode = schemaNodeRef.element ?: return emptyList()

            // Tables keep model order, and each node gets its own pointer to its table.
            return schemaNode.getDasChildren(ObjectKind.TABLE)
                    .map { tableNode ->
                        UTableSection(project, tableNode, dataStore)
                    }
                    .toList()
        }
}
