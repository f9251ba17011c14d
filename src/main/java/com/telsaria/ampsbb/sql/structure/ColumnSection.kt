/*
 * A leaf tree node for one database column, showing the column name, a column icon and the column
 * type as the grey location text.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.dbeaver.schema.model.Column
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class ColumnSection(
    project: Project,
    val columnNode: Column
) : HSection<Any>(project, columnNode.name) {
    /**
     * Columns are the deepest level, so the node never expands.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return emptyList()
    }

    override fun update(presentationData: PresentationData) {
        presentation.presentableText = columnNode.name
        presentation.setIcon(JpaIcons.Tree.Column)
        presentation.setLocationString(columnNode.type)

    }
}
