/*
 * A leaf node that shows one sequence name as plain text, with no icon and never any children.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class SequenceSection(project: Project, value: String) : HStringSection(project, value, null) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()
}
