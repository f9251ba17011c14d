/*
 * Folder node listing the sequences of one schema by name. It keeps a smart pointer to the schema
 * and rebuilds the list from the database model each time children are requested.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.structure.SequenceSection
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

internal class USequencesSection(
        project: Project,
        schemaNode: DbElement
) : HStringSection(project, SQLBundle.message("structure.sequences.name"), AllIcons.Nodes.Folder) {

    /**
     * The pointer lets the node outlive changes to the schema element; a stale pointer gives null.
     */
    private val schemaNodeRef: SmartPsiElementPointer<DbElement> = SmartPointerManager.createPointer(schemaNode)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
            // Without a live schema the folder is empty rather than failing.
            val schemaNode = schemaNodeRef.element ?: return emptyList()

            return schemaNode.getDasChildren(ObjectKind.SEQUENCE)
                    .map { SequenceSection(project, it.name) }
                    .toList()
        }
}
