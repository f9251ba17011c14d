/*
 * Folder node listing the views of one schema by name. It resolves the schema through a smart
 * pointer and rebuilds the list from the model each time children are requested.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.structure.ViewSection
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

internal class UViewsSection(
        project: Project,
        schemaNode: DbElement
) : HStringSection(project, SQLBundle.message("structure.views.name"), AllIcons.Nodes.Folder) {

    /**
     * A smart pointer avoids keeping an invalid schema element; its element becomes null instead.
     */
    private val schemaNodeRef: SmartPsiElementPointer<DbElement> = SmartPointerManager.createPointer(schemaNode)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
            // If the schema is gone, the folder is empty.
            val schemaNode = schemaNodeRef.element ?: return emptyList()

            // Each view node receives only the project and the view name.
            return schemaNode.getDasChildren(ObjectKind.VIEW)
                    .map { ViewSection(project, it.name) }
                    .toList()
        }
}
