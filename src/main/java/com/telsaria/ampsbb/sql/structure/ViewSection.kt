/*
 * A leaf node that shows one view name with the data view icon and never has children.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class ViewSection(project: Project, value: String) : HStringSection(project, value, JpaIcons.DATA_VIEW) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()
}
