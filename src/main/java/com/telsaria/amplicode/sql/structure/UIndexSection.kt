/*
 * Leaf tree node for a single index, labelled "table.index" with the table icon; for table orders
 * and index idx_date the label is "orders.idx_date".
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.intellij.database.psi.DbElement
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

internal class UIndexSection(
        project: Project,
        tableName: String,
        indexNode: DbElement
) : HStringSection(project, "$tableName.${indexNode.name}", JpaIcons.Tree.Table) {

    /**
     * Index nodes have no children, so expanding one shows nothing.
     */
    override fun getChildrenImpl(): List<AbstractTreeNode<*>> = emptyList()
}
