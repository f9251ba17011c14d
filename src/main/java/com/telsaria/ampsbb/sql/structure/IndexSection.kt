/*
 * A leaf tree node that shows one index by its name with the table icon and always returns no
 * children.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.dbeaver.schema.model.Index
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class IndexSection(project: Project, indexNode: Index) : HStringSection(project, indexNode.name, JpaIcons.Tree.Table) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()
}
